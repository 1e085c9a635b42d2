package app.catalog;

import java.io.Closeable;
import java.io.IOException;

import kotlin.jvm.functions.Function0;

/**
 * A group of background loads that can be called off together (a favorites round, a next-episode
 * preparation). A load that finishes after cancel() does not count: what it opened is closed and
 * the caller gets a CancelledException instead of the result.
 */
public final class CancelScope {
    /**
     * Volatile so a cancel() from another thread is seen by a load running on a worker thread.
     */
    public volatile boolean cancelled;

    public CancelScope() {
    }

    public void cancel() {
        cancelled = true;
    }

    public Object execute(Function0 work) {
        if (cancelled) {
            throw new CancelledException("请求已取消");
        }
        Object result = work.invoke();
        // Checked again after work: a cancel that arrived while it ran drops the result, and a
        // Closeable result is closed here so nothing it opened stays open.
        if (cancelled) {
            if (result instanceof Closeable) {
                try {
                    ((Closeable) result).close();
                } catch (IOException ignored) {
                    // the result is dropped either way
                }
            }
            throw new CancelledException("请求已取消");
        }
        return result;
    }
}
