/*
 * LruCache of decoded bitmaps keyed by BitmapCacheKey, where each entry is weighed by its bitmap's
 * allocated bytes rather than counted as one.
 */
package app.player;

import android.graphics.Bitmap;
import android.util.LruCache;
import kotlin.jvm.internal.Intrinsics;

public final class BitmapLruCache extends LruCache {
    // Entries are weighed by the bitmap's allocated bytes.
    @Override
    public final int sizeOf(final Object keyObject, final Object valueObject) {
        final BitmapCacheKey key = (BitmapCacheKey)keyObject;
        final Bitmap bitmap = (Bitmap)valueObject;
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(bitmap, "value");
        return bitmap.getAllocationByteCount();
    }

    /**
     * Because sizeOf returns bytes, maxSize is a byte budget, and entries are evicted least
     * recently used first once the total goes over it.
     */
    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }
}
