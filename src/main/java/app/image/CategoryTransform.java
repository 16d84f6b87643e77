/*
 * Glide bitmap transformation for category items. It records the source bitmap's size on the
 * MediaItem. When BitmapUtils.needsDownscale returns true for the column width, it also marks the
 * item large, notifies ImageStateCache and returns a new bitmap that holds only the top rows of
 * the source. Otherwise the source is returned unchanged. Column width and picture height are read
 * once from LayoutUtils in the constructor.
 */
package app.image;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.security.MessageDigest;

import app.evrorel.MediaItem;
import app.util.BitmapUtils;
import app.util.LayoutUtils;
import share.ImageStateCache;

public class CategoryTransform extends BitmapTransformation {
    /**
     * A unique ID for this transformation. This ID should be changed if the transformation
     * code changes.
     */
    private static final byte[] ID_BYTES =
            "com.bumptech.glide.transformations.CategoryBitmapTransformation".getBytes(Key.CHARSET);
    private MediaItem item;
    private int columnWidth;
    private int pictureHeight;
    public CategoryTransform(Activity activity, MediaItem item, String showType) {
        this.item = item;
        columnWidth = LayoutUtils.getCategoryContentWidth(activity, showType);
        pictureHeight = LayoutUtils.getDefaultPictureHeight(activity);
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Only the fixed ID goes into the disk cache key, so every instance produces the same key
        // whatever its item or column width.
        messageDigest.update(ID_BYTES);
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        // The source size is stored before the check. For large items, ImageSizeListener later
        // leaves these values in place rather than writing the cropped size.
        item.setWidth(toTransform.getWidth());
        item.setHeight(toTransform.getHeight());
        if (needsDownscale(toTransform, columnWidth)) {
            item.setLarge(true);

            ImageStateCache.onTransform(item.getUrl());
            // keep only the top part: its height is pictureHeight scaled from the column width to the picture width
            int scaledWidth = toTransform.getWidth();
            // Multiplying before dividing keeps precision. For example, pictureHeight 1920, width
            // 720 and columnWidth 360 give 3840. columnWidth must not be zero.
            int scaledHeight = pictureHeight * scaledWidth / columnWidth;
            // getConfig can return null, and ARGB_8888 is used in that case.
            Bitmap.Config outConfig =
                    toTransform.getConfig() != null ? toTransform.getConfig() : Bitmap.Config.ARGB_8888;
            Bitmap reused = pool.get(scaledWidth, scaledHeight, outConfig);
            if (reused == null) {
                reused = Bitmap.createBitmap(scaledWidth, scaledHeight, outConfig);
            }
            int[] pixels = new int[toTransform.getWidth() * toTransform.getHeight()];
            // The stride and the width both equal the source width, because scaledWidth is taken
            // from it, so the first scaledHeight rows are copied from the top. A 720x5000 source
            // with scaledHeight 3840 keeps rows 0 to 3839.
            toTransform.getPixels(pixels, 0, reused.getWidth(), 0, 0, reused.getWidth(), reused.getHeight());
            reused.setPixels(pixels, 0, reused.getWidth(), 0, 0, reused.getWidth(), reused.getHeight());
            return reused;
        }
        return toTransform;
    }

    private static boolean needsDownscale(Bitmap bitmap, int columnWidth) {
        return BitmapUtils.needsDownscale(bitmap, columnWidth);
    }

    @Override
    public boolean equals(Object o) {
        // Any two instances compare equal, which matches the shared disk cache key.
        return o instanceof CategoryTransform;
    }

    @Override
    public int hashCode() {
        // A fixed value keeps hashCode consistent with equals.
        return 1821108824;
    }
}
