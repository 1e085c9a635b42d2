/*
 * Value key for the bitmap cache that pairs an image url with the decoded width and height, so one
 * url decoded at two sizes gives two separate cache entries.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;

public final class BitmapCacheKey {
    public final String url;
    public final int width;
    public final int height;

    public BitmapCacheKey(final int width, final int height, final String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        this.url = url;
        this.width = width;
        this.height = height;
    }

    @Override
    public final boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof BitmapCacheKey)) {
            return false;
        }
        final BitmapCacheKey other = (BitmapCacheKey)o;
        return Intrinsics.areEqual(url, other.url) && width == other.width && height == other.height;
    }

    @Override
    public final int hashCode() {
        // Standard 31-multiplier combination of url, width and height: a url hash of 1 with width
        // 2 and height 3 gives (1*31 + 2)*31 + 3 = 1026. Keys equal under equals always hash
        // alike.
        return Integer.hashCode(height) + (Integer.hashCode(width) + url.hashCode() * 31) * 31;
    }

    @Override
    public final String toString() {
        return "Key(url=" + url + ", width=" + width + ", height=" + height + ")";
    }
}
