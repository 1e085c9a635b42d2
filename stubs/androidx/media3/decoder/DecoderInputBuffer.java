package androidx.media3.decoder;

import java.nio.ByteBuffer;

// Stand-in for Media3's DecoderInputBuffer: data holds the sample, timeUs its time, flags its
// C.BUFFER_FLAG_* bits (1 key frame, 4 end of stream, 1<<28 first sample, 1<<30 encrypted).
// bufferReplacementMode 1 grows data on demand, 0 refuses.
public class DecoderInputBuffer {
    public static final int BUFFER_REPLACEMENT_MODE_NORMAL = 1;

    public ByteBuffer data;
    public long timeUs;
    public int flags;
    private final int bufferReplacementMode;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    public final boolean hasFlag(int flag) {
        return (flags & flag) == flag;
    }

    public void clear() {
        flags = 0;
        timeUs = 0;
        if (data != null) {
            data.clear();
        }
    }

    /** Makes room for length more bytes, keeping what data already holds. */
    public void ensureCapacity(int length) {
        if (data == null) {
            data = createReplacementByteBuffer(length);
            return;
        }
        int capacity = data.capacity();
        int position = data.position();
        int required = position + length;
        if (capacity >= required) {
            return;
        }
        ByteBuffer newData = createReplacementByteBuffer(required);
        newData.order(data.order());
        if (position > 0) {
            data.flip();
            newData.put(data);
        }
        data = newData;
    }

    private ByteBuffer createReplacementByteBuffer(int requiredCapacity) {
        // Mode 2 also throws here; Media3 allocates a direct buffer for it.
        if (bufferReplacementMode == BUFFER_REPLACEMENT_MODE_NORMAL) {
            return ByteBuffer.allocate(requiredCapacity);
        }
        int currentCapacity = data == null ? 0 : data.capacity();
        throw new IllegalStateException("Buffer too small (" + currentCapacity + " < " + requiredCapacity + ")");
    }
}
