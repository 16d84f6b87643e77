/*
 * RequestListener that copies the decoded bitmap's size into a MediaItem after a load. It returns
 * false in both callbacks, so Glide still delivers the result or the error to the target.
 */
package app.image;

import android.graphics.Bitmap;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import app.evrorel.MediaItem;

/**
 * Stores the loaded bitmap's width and height into the item, unless CategoryTransform has already
 * marked the item large.
 */
public class ImageSizeListener implements RequestListener {
    private MediaItem item;

    public ImageSizeListener(MediaItem item) {
        this.item = item;
    }

    @Override
    public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
        // False lets Glide go on to its normal failure handling and the target's onLoadFailed.
        return false;
    }

    @Override
    public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // The resource is cast to Bitmap, so this listener fits only bitmap requests.
        return updateSize((Bitmap) resource, model, target, dataSource, isFirstResource);
    }

    public boolean updateSize(Bitmap resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
        // For large items, CategoryTransform has already stored the source size, and the cropped
        // bitmap's height would replace it.
        if (!this.item.isLarge()) {
            this.item.setWidth(resource.getWidth());
            this.item.setHeight(resource.getHeight());
        }
        return false;
    }
}
