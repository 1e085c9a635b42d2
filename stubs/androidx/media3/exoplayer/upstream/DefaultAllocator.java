package androidx.media3.exoplayer.upstream;

// Stand-in for Media3's DefaultAllocator: hands out fixed-size byte blocks (64 KiB) for loaded
// media and counts what is in use.
public final class DefaultAllocator {
    public static final int INDIVIDUAL_ALLOCATION_SIZE = 65536;

    private int allocatedCount;

    public synchronized byte[] allocate() {
        allocatedCount++;
        return new byte[INDIVIDUAL_ALLOCATION_SIZE];
    }

    public synchronized void release() {
        if (allocatedCount > 0) {
            allocatedCount--;
        }
    }
}
