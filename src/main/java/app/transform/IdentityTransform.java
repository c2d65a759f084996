package app.transform;

import android.content.Context;

import java.security.MessageDigest;

import imaging.ResourceTransformation;

import resources.ResourceHandle;

// Transformation that hands the resource back unchanged and adds nothing to the cache key.
public final class IdentityTransform implements ResourceTransformation {
    /**
     * Stateless, so one shared instance can serve every request.
     */
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    @Override
    public final ResourceHandle transform(Context context, ResourceHandle resource, int outWidth, int outHeight) {
        // Returns the same handle and ignores the target size, so nothing new is allocated.
        return resource;
    }

    /**
     * Writing nothing adds no bytes to the cache key, matching an output that never changes.
     */
    @Override
    public final void updateDiskCacheKey(MessageDigest messageDigest) {
    }
}
