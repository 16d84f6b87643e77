/*
 * RequestManager whose as() always builds ImageRequestBuilder. The typed entry points, such as
 * asBitmap, asDrawable, load and download, go through as(), so their results can be cast to the
 * narrowed builder. Default request options are forced into ImageOptions so that later option
 * chains keep that type.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;

public class ImageRequestManager extends RequestManager {
    public ImageRequestManager(Glide glide, Lifecycle lifecycle,
                               RequestManagerTreeNode treeNode, Context context) {
        super(glide, lifecycle, treeNode, context);
    }

    @Override
    public <R> ImageRequestBuilder<R> as(Class<R> resourceClass) {
        // Every builder this manager hands out starts here, which is what makes the casts in the
        // other overrides hold.
        return new ImageRequestBuilder<>(glide, this, resourceClass, context);
    }

    @Override
    public ImageRequestBuilder<Bitmap> asBitmap() {
        // The parent routes through as(Bitmap.class), so the builder is already an
        // ImageRequestBuilder.
        return (ImageRequestBuilder<Bitmap>) super.asBitmap();
    }

    @Override
    public ImageRequestBuilder<Drawable> asDrawable() {
        return (ImageRequestBuilder<Drawable>) super.asDrawable();
    }

    @Override
    public ImageRequestBuilder<Drawable> load(Object obj) {
        return (ImageRequestBuilder<Drawable>) super.load(obj);
    }

    @Override
    public ImageRequestBuilder<Drawable> load(String string) {
        return (ImageRequestBuilder<Drawable>) super.load(string);
    }

    @Override
    public ImageRequestBuilder<File> downloadOnly() {
        return (ImageRequestBuilder<File>) super.downloadOnly();
    }

    @Override
    public ImageRequestBuilder<File> download(Object obj) {
        // Download requests produce a File resource rather than a decoded image.
        return (ImageRequestBuilder<File>) super.download(obj);
    }

    @Override
    protected void setRequestOptions(RequestOptions toSet) {
        if (toSet instanceof ImageOptions) {
            super.setRequestOptions(toSet);
        } else {
            // A plain RequestOptions is copied into a new ImageOptions, so the stored defaults are
            // always of the subclass.
            super.setRequestOptions(new ImageOptions().apply(toSet));
        }
    }
}
