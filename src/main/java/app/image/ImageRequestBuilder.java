package app.image;

import g0.l_2;
import g0.m_2;

import java.io.File;

public class ImageRequestBuilder extends g0.k_2 {

    ImageRequestBuilder(g0.e_2 glide, l_2 requestManager, Class originalRequest) {
        super(glide, requestManager, originalRequest);
    }

    /**
     * If the options are already ImageOptions, they are updated and stored back in f. Otherwise a
     * new ImageOptions is built from f first. Either way, f ends up holding an ImageOptions.
     */
    public ImageRequestBuilder signature(n0.h_2 signature) {
        if (g() instanceof ImageOptions) {
            f = ((ImageOptions) g()).j(signature);
            return this;
        }

        f = new ImageOptions().a(f).j(signature);
        return this;
    }

    public ImageRequestBuilder listener(e1.e_2 listener) {
        // Narrowed so chained calls stay on ImageRequestBuilder.
        return (ImageRequestBuilder) super.m(listener);
    }

    public ImageRequestBuilder load(File model) {
        return (ImageRequestBuilder) super.n(model);
    }

    @Override
    public ImageRequestBuilder o(Object model) {
        return (ImageRequestBuilder) super.o(model);
    }

    public ImageRequestBuilder load(String string) {
        return (ImageRequestBuilder) super.p(string);
    }

    public ImageRequestBuilder onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        // Same pattern as signature.
        if (g() instanceof ImageOptions) {
            f = ((ImageOptions) g()).V(onlyRetrieveFromCache);
        } else {
            f = new ImageOptions().a(f).V(onlyRetrieveFromCache);
        }

        return this;
    }

    public ImageRequestBuilder override(int width, int height) {
        // Same pattern as signature.
        if (g() instanceof ImageOptions) {
            f = ((ImageOptions) g()).d0(width, height);
        } else {
            f = new ImageOptions().a(f).d0(width, height);
        }

        return this;
    }

    public ImageRequestBuilder transform(m_2 transformation) {
        return (ImageRequestBuilder) super.w(transformation);
    }

    @Override
    public ImageRequestBuilder a(e1.f_2 options) {
        return (ImageRequestBuilder) super.a(options);
    }

    @Override
    public ImageRequestBuilder clone() {
        return (ImageRequestBuilder) super.clone();
    }
}
