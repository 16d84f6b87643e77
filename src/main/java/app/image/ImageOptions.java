package app.image;

import k0.m_2;

/**
 * The overrides only narrow the return type, so chained calls keep returning ImageOptions. Each
 * cast requires the parent to return an ImageOptions instance; any other options type would throw
 * ClassCastException here.
 */
public final class ImageOptions extends e1.f_2 {
    @Override
    public ImageOptions X() {
        return (ImageOptions) super.X();
    }

    @Override
    public ImageOptions Y() {
        return (ImageOptions) super.Y();
    }

    @Override
    public ImageOptions a0(Class resourceClass, m_2 transformation) {
        return (ImageOptions) super.a0(resourceClass, transformation);
    }

    @Override
    public ImageOptions b0(m_2 transformation) {
        return (ImageOptions) super.b0(transformation);
    }

    @Override
    public ImageOptions d0(int width, int height) {
        return (ImageOptions) super.d0(width, height);
    }

    @Override
    public ImageOptions e0(g0.i_2 priority) {
        return (ImageOptions) super.e0(priority);
    }

    @Override
    public ImageOptions h0(k0.i_2 option, Object value) {
        return (ImageOptions) super.h0(option, value);
    }

    @Override
    public ImageOptions i0(k0.h_2 key) {
        return (ImageOptions) super.i0(key);
    }

    @Override
    public ImageOptions k0(float multiplier) {
        return (ImageOptions) super.k0(multiplier);
    }

    @Override
    public ImageOptions l0(boolean flag) {
        return (ImageOptions) super.l0(flag);
    }

    @Override
    public ImageOptions m0(m_2 transformation) {
        return (ImageOptions) super.m0(transformation);
    }

    @Override
    public ImageOptions a(e1.f_2 options) {
        return (ImageOptions) super.a(options);
    }

    @Override
    public ImageOptions c() {
        return (ImageOptions) super.c();
    }

    @Override
    public ImageOptions e() {
        return (ImageOptions) super.e();
    }

    @Override
    public ImageOptions clone() {
        // Goes through the same cast, so the parent's clone must return an ImageOptions for copies
        // to stay typed.
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions g(Class resourceClass) {
        return (ImageOptions) super.g(resourceClass);
    }

    @Override
    public ImageOptions j(n0.h_2 strategy) {
        return (ImageOptions) super.j(strategy);
    }

    @Override
    public ImageOptions m() {
        return (ImageOptions) super.m();
    }

    @Override
    public ImageOptions n(v0.k_2 strategy) {
        return (ImageOptions) super.n(strategy);
    }

    @Override
    public ImageOptions o(k0.b_2 format) {
        return (ImageOptions) super.o(format);
    }

    @Override
    public ImageOptions U() {
        return (ImageOptions) super.U();
    }

    @Override
    public ImageOptions V(boolean flag) {
        return (ImageOptions) super.V(flag);
    }

    @Override
    public ImageOptions W() {
        return (ImageOptions) super.W();
    }
}
