package app.image;

import b1.m_2;

import g0.l_2;

public class ImageRequestManager extends l_2 {
    public ImageRequestManager(g0.e_2 glide, b1.h_2 lifecycle,
                               m_2 treeNode) {
        super(glide, lifecycle, treeNode);
    }

    @Override
    public ImageRequestBuilder b(Class resourceClass) {
        // Creates ImageRequestBuilder instances; the narrowing casts here and in ImageLoader
        // depend on builders being of this type.
        return new ImageRequestBuilder(a, this, resourceClass);
    }

    @Override
    public ImageRequestBuilder g() {
        return (ImageRequestBuilder) super.g();
    }

    @Override
    public ImageRequestBuilder n() {
        return (ImageRequestBuilder) super.n();
    }

    public ImageRequestBuilder load(Object obj) {
        return (ImageRequestBuilder) super.p(obj);
    }

    @Override
    public ImageRequestBuilder q() {
        return (ImageRequestBuilder) super.q();
    }

    public ImageRequestBuilder thumbnail(Object obj) {
        return (ImageRequestBuilder) super.t(obj);
    }

    @Override
    protected void w(e1.f_2 toSet) {
        // Wrapped when needed, so the stored options are always an ImageOptions.
        if (toSet instanceof ImageOptions) {
            super.w(toSet);
        } else {
            super.w(new ImageOptions().a(toSet));
        }
    }
}
