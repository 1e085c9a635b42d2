package androidx.media3.exoplayer;

import androidx.media3.exoplayer.upstream.DefaultAllocator;

// Stand-in for Media3's DefaultLoadControl: how far ahead the player reads (at most maxBufferMs of
// media and targetBufferBytes bytes), with the allocator its read blocks come from.
public final class DefaultLoadControl {
    public final DefaultAllocator allocator;
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int targetBufferBytes;

    public DefaultLoadControl(DefaultAllocator allocator, int minBufferMs, int maxBufferMs, int targetBufferBytes) {
        assertGreaterOrEqual(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.targetBufferBytes = targetBufferBytes;
    }

    public static void assertGreaterOrEqual(int value1, int value2, String name1, String name2) {
        if (value1 < value2) {
            throw new IllegalArgumentException(name1 + " cannot be less than " + name2);
        }
    }
}
