package app.player2;

import androidx.media3.common.util.Assertions;
import androidx.media3.decoder.DecoderInputBuffer;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Packs several decoder buffers into one. bufferCount and lastTimestampUs describe what has been
 * appended since clear().
 */
public final class BatchBuffer extends DecoderInputBuffer {
    public long lastTimestampUs;
    public int bufferCount;
    public int maxBufferCount;

    @Override
    public final void clear() {
        super.clear();
        bufferCount = 0;
    }

    public final boolean appendBuffer(DecoderInputBuffer buffer) {
        // Buffers with any of these flags are rejected with an argument check rather than batched.
        Assertions.checkArgument(!buffer.hasFlag(1073741824));
        Assertions.checkArgument(!buffer.hasFlag(268435456));
        Assertions.checkArgument(!buffer.hasFlag(4));
        // The first buffer is always accepted, even when maxBufferCount is 0 or it exceeds the
        // byte cap.
        if (hasData()) {
            if (bufferCount >= maxBufferCount) {
                return false;
            }
            if (buffer.data != null) {
                ByteBuffer batchData = this.data;
                if (batchData != null) {
                    int position = batchData.position();
                    Buffer inputBuffer = buffer.data;
                    int remaining = inputBuffer.remaining();
                    // Caps the batch at 3,072,000 bytes. Example: position 3,000,000 plus 100,000
                    // remaining is refused.
                    if (remaining + position > 3072000) {
                        return false;
                    }
                }
            }
        }
        int previousCount = bufferCount;
        bufferCount = previousCount + 1;
        if (previousCount == 0) {
            // timeUs comes from the first buffer; flag 1 is carried over only from it.
            timeUs = buffer.timeUs;
            if (buffer.hasFlag(1)) {
                flags = 1;
            }
        }
        ByteBuffer input = buffer.data;
        if (input != null) {
            int inputSize = input.remaining();
            ensureCapacity(inputSize);
            // put() consumes the input, so its position advances to its limit.
            data.put(input);
        }
        lastTimestampUs = buffer.timeUs;
        return true;
    }

    public final boolean hasData() {
        return bufferCount > 0;
    }

    public BatchBuffer(int bufferReplacementMode) {
        super(bufferReplacementMode);
    }
}
