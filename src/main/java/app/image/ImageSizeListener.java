package app.image;

import android.graphics.Bitmap;

import n0.o_2;

import app.evrorel.MediaItem;

/**
 * Stores the loaded bitmap's width through setCount and its height into the item, unless
 * CategoryTransform has already marked the item visible.
 */
public class ImageSizeListener implements e1.e_2 {
    private MediaItem target;

    public ImageSizeListener(MediaItem target) {
        this.target = target;
    }

    @Override
    public boolean a(o_2 e, Object model, f1.h_2 target, boolean isFirstResource) {
        return false;
    }

    @Override
    public boolean b(Object resource, Object model, f1.h_2 target, k0.a_2 dataSource, boolean isFirstResource) {
        // The request must yield a Bitmap; any other resource type fails this cast.
        return updateSize((Bitmap) resource, model, target, dataSource, isFirstResource);
    }

    public boolean updateSize(Bitmap resource, Object model, f1.h_2 target, k0.a_2 dataSource, boolean isFirstResource) {
        if (!this.target.isVisible()) {
            this.target.setCount(resource.getWidth());
            this.target.setHeight(resource.getHeight());
        }
        return false;
    }
}
