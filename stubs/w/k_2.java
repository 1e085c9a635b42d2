package w;

import G.e_2;

// Stand-in for Media3's DefaultLoadControl: how far ahead the player reads (at most maxBufferMs of
// media and targetBufferBytes bytes), with the allocator its read blocks come from.
public final class k_2 {
    public final e_2 allocator;
    public final int minBufferMs;
    public final int maxBufferMs;
    public final int targetBufferBytes;

    public k_2(e_2 allocator, int minBufferMs, int maxBufferMs, int targetBufferBytes) {
        a(maxBufferMs, minBufferMs, "maxBufferMs", "minBufferMs");
        this.allocator = allocator;
        this.minBufferMs = minBufferMs;
        this.maxBufferMs = maxBufferMs;
        this.targetBufferBytes = targetBufferBytes;
    }

    /** assertGreaterOrEqual. */
    public static void a(int value1, int value2, String name1, String name2) {
        if (value1 < value2) {
            throw new IllegalArgumentException(name1 + " cannot be less than " + name2);
        }
    }
}
