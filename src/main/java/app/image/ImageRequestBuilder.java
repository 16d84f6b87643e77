/*
 * RequestBuilder subclass that ImageRequestManager.as creates for every typed request. Each
 * override calls super and casts, so fluent chains keep the ImageRequestBuilder type. The casts
 * hold because the parent builder returns this instance or a clone of it.
 */
package app.image;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.TransitionOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;

public class ImageRequestBuilder<T> extends RequestBuilder<T> {

    /**
     * Package-private, so only code in app.image, namely ImageRequestManager.as, creates builders.
     */
    ImageRequestBuilder(Glide glide, RequestManager requestManager, Class<T> originalRequest, Context context) {
        super(glide, requestManager, originalRequest, context);
    }

    /**
     * The options live in the builder itself, so each setter returns this builder narrowed.
     */
    @Override
    public ImageRequestBuilder<T> diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageRequestBuilder<T>) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageRequestBuilder<T> listener(RequestListener<T> listener) {
        // Replaces any listener set before instead of adding to it.
        return (ImageRequestBuilder<T>) super.listener(listener);
    }

    @Override
    public ImageRequestBuilder<T> load(File model) {
        return (ImageRequestBuilder<T>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<T> load(Object model) {
        // The model's runtime type picks the model loader. Strings and HTTP urls go through the
        // OkHttp loader set in ImageGlideModule.
        return (ImageRequestBuilder<T>) super.load(model);
    }

    @Override
    public ImageRequestBuilder<T> load(String string) {
        return (ImageRequestBuilder<T>) super.load(string);
    }

    @Override
    public ImageRequestBuilder<T> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
        return (ImageRequestBuilder<T>) super.onlyRetrieveFromCache(onlyRetrieveFromCache);
    }

    @Override
    public ImageRequestBuilder<T> override(int width, int height) {
        return (ImageRequestBuilder<T>) super.override(width, height);
    }

    @Override
    public ImageRequestBuilder<T> transition(TransitionOptions<?, ? super T> transition) {
        // Sets how the resource is animated into the target once it is ready.
        return (ImageRequestBuilder<T>) super.transition(transition);
    }

    @Override
    public ImageRequestBuilder<T> apply(BaseRequestOptions<?> options) {
        return (ImageRequestBuilder<T>) super.apply(options);
    }

    @Override
    public ImageRequestBuilder<T> clone() {
        // Clones keep the runtime class, so the narrowed type survives.
        return (ImageRequestBuilder<T>) super.clone();
    }
}
