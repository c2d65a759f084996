package app.transform;

import android.content.Context;

import java.security.MessageDigest;

import com.bumptech.glide.load.Transformation;

import com.bumptech.glide.load.engine.Resource;

// Transformation that hands the resource back unchanged and adds nothing to the cache key.
public final class IdentityTransform implements Transformation {
    /**
     * Stateless, so one shared instance can serve every request.
     */
    public static final IdentityTransform INSTANCE = new IdentityTransform();

    @Override
    public final Resource transform(Context context, Resource resource, int outWidth, int outHeight) {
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
