package app.catalog;

import java.io.Closeable;
import app.player.LogTask;
import kotlin.jvm.internal.Intrinsics;

public final class SegmentSlot {
    public long generation;
    public long timestamp;
    public Closeable current;
    public final LogTask clock;
    public String key;

    public SegmentSlot(LogTask clock) {
        this.clock = clock;
        this.key = "";
    }

    public final synchronized void reset() {
        try {
            this.generation++;
            Closeable current = this.current;
            if (current != null) {
                current.close();
            }
            this.current = null;
            this.key = "";
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Keeps the result only while the slot is still on the expected generation and key and holds nothing; otherwise the result is closed.
    public final synchronized boolean commit(long expectedGeneration, String expectedKey, EpisodeStream result) {
        Intrinsics.checkNotNullParameter(result, "result");
        if (expectedGeneration != this.generation || !this.key.equals(expectedKey) || this.current != null) {
            result.close();
            return false;
        }
        this.current = result;
        this.timestamp = ((Number) this.clock.invoke()).longValue();
        return true;
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
