/*
 * Supplies one shared ResourceTransform that returns the resource it is given for any output size
 * and adds nothing to the disk-cache key digest.
 */
package app.image2;

import android.content.Context;

import java.security.MessageDigest;

import resource.ByteArrayValue;

import transform.ResourceTransform;

public final class IdentityTransform implements ResourceTransform {

    private static final ResourceTransform INSTANCE = new IdentityTransform();

    private IdentityTransform() {}

    /** Returns the shared transform that hands back the given resource unchanged. */
    public static IdentityTransform getInstance() {
        // The cast always succeeds because INSTANCE is constructed as an IdentityTransform.
        return (IdentityTransform) INSTANCE;
    }

    @Override
    public ByteArrayValue transform(Context context, ByteArrayValue resource, int outWidth, int outHeight) {
        return resource;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        // Do nothing.
    }
}
