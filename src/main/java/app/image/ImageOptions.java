/*
 * RequestOptions subclass whose builder methods call super and cast, so chained calls keep the
 * ImageOptions type. The casts hold because the parent methods return this object or a clone, and
 * clone keeps the runtime class. ImageRequestManager.setRequestOptions converts any other
 * RequestOptions into this type.
 */
package app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Being final, no further subclass can change the return types again.
 */
public final class ImageOptions extends RequestOptions {
    @Override
    public ImageOptions optionalCenterInside() {
        return (ImageOptions) super.optionalCenterInside();
    }

    @Override
    public ImageOptions optionalFitCenter() {
        return (ImageOptions) super.optionalFitCenter();
    }

    @Override
    public ImageOptions optionalTransform(Class resourceClass, Transformation transformation) {
        return (ImageOptions) super.optionalTransform(resourceClass, transformation);
    }

    @Override
    public ImageOptions optionalTransform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.optionalTransform(transformation);
    }

    @Override
    public ImageOptions override(int width, int height) {
        return (ImageOptions) super.override(width, height);
    }

    @Override
    public ImageOptions priority(Priority priority) {
        return (ImageOptions) super.priority(priority);
    }

    @Override
    public ImageOptions set(Option option, Object value) {
        // Stores an option value that becomes part of the load's cache key.
        return (ImageOptions) super.set(option, value);
    }

    @Override
    public ImageOptions signature(Key key) {
        // The key is mixed into cache keys, so changing it forces a fresh load instead of a cache
        // hit.
        return (ImageOptions) super.signature(key);
    }

    @Override
    public ImageOptions sizeMultiplier(float multiplier) {
        return (ImageOptions) super.sizeMultiplier(multiplier);
    }

    @Override
    public ImageOptions skipMemoryCache(boolean flag) {
        return (ImageOptions) super.skipMemoryCache(flag);
    }

    @Override
    public ImageOptions transform(Transformation<Bitmap> transformation) {
        return (ImageOptions) super.transform(transformation);
    }

    @Override
    public ImageOptions apply(BaseRequestOptions<?> options) {
        // Copies the options that were set on the given object onto this one, and the given
        // object's values win.
        return (ImageOptions) super.apply(options);
    }

    @Override
    public ImageOptions centerCrop() {
        return (ImageOptions) super.centerCrop();
    }

    @Override
    public ImageOptions centerInside() {
        return (ImageOptions) super.centerInside();
    }

    @Override
    public ImageOptions clone() {
        // Object.clone keeps the runtime class, so the result is still ImageOptions.
        return (ImageOptions) super.clone();
    }

    @Override
    public ImageOptions decode(Class<?> resourceClass) {
        return (ImageOptions) super.decode(resourceClass);
    }

    @Override
    public ImageOptions diskCacheStrategy(DiskCacheStrategy strategy) {
        return (ImageOptions) super.diskCacheStrategy(strategy);
    }

    @Override
    public ImageOptions dontTransform() {
        return (ImageOptions) super.dontTransform();
    }

    @Override
    public ImageOptions downsample(DownsampleStrategy strategy) {
        return (ImageOptions) super.downsample(strategy);
    }

    @Override
    public ImageOptions format(DecodeFormat format) {
        return (ImageOptions) super.format(format);
    }

    @Override
    public ImageOptions lock() {
        // After locking, further changes throw IllegalStateException unless made on a clone.
        return (ImageOptions) super.lock();
    }

    @Override
    public ImageOptions onlyRetrieveFromCache(boolean flag) {
        // With true, the load fails instead of fetching when the resource is not cached.
        return (ImageOptions) super.onlyRetrieveFromCache(flag);
    }

    @Override
    public ImageOptions optionalCenterCrop() {
        return (ImageOptions) super.optionalCenterCrop();
    }
}
