package app.image;

import android.graphics.drawable.Drawable;

/**
 * Forwards every call unchanged to delegate. Subclasses override a method and call super to keep
 * forwarding. delegate must not be null, since no call checks it.
 */
public abstract class DelegatingTarget implements f1.h_2 {
    protected final f1.h_2 delegate;

    public DelegatingTarget(f1.h_2 target) {
        this.delegate = target;
    }

    @Override
    public void a() {
        this.delegate.a();
    }

    @Override
    public void c(Drawable placeholder) {
        this.delegate.c(placeholder);
    }

    @Override
    public void d() {
        this.delegate.d();
    }

    @Override
    public void e(e1.b_2 request) {
        this.delegate.e(request);
    }

    @Override
    public void f(Drawable placeholder) {
        this.delegate.f(placeholder);
    }

    @Override
    public e1.b_2 h() {
        return this.delegate.h();
    }

    @Override
    public void i(Drawable errorDrawable) {
        this.delegate.i(errorDrawable);
    }

    @Override
    public void j(Object resource, g1.b_2 transition) {
        this.delegate.j(resource, transition);
    }

    @Override
    public void k(f1.g_2 cb) {
        this.delegate.k(cb);
    }

    @Override
    public void l() {
        this.delegate.l();
    }

    @Override
    public void m(f1.g_2 cb) {
        this.delegate.m(cb);
    }
}
