/*
 * Write-behind queue that merges key/value updates by key and hands them in batches to the loader
 * on one named background thread. enqueue arms a flush 250 ms later. flush swaps pending out under
 * the lock and calls loader without holding it. On failure it restores entries, calls listener and
 * arms a retry 1 s later. close cancels any armed task and runs a last FlushTask. pending,
 * failures, closed and flushTask are guarded by this object's monitor.
 */
package app.catalog;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import kotlin.Result;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PersistenceQueue {
    public final Function1 loader;
    public final Function0 listener;
    public final ScheduledExecutorService executor;
    public final LinkedHashMap pending;
    public boolean closed;
    /**
     * Count of consecutive failed flushes; any success resets it to 0.
     */
    public int failures;
    /**
     * Null means no flush is armed; enqueue and the retry path check this to avoid scheduling
     * twice.
     */
    public ScheduledFuture flushTask;

    public PersistenceQueue(final String threadName, final Function1 loader, final Function0 listener) {
        this.loader = loader;
        this.listener = listener;
        this.executor = Executors.newSingleThreadScheduledExecutor(new NamedThreadFactory(0, threadName));
        this.pending = new LinkedHashMap();
    }

    public final synchronized void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        final ScheduledFuture flushTask = this.flushTask;
        if (flushTask != null) {
            // cancel(false) lets a flush that is already running finish rather than interrupting
            // the loader.
            flushTask.cancel(false);
        }
        this.flushTask = null;
        this.executor.execute(new FlushTask(this, 1));
        // shutdown still runs tasks already submitted, so the final FlushTask executes before the
        // worker thread ends.
        this.executor.shutdown();
    }

    public final void flush() {
        Map snapshot;
        synchronized (this) {
            // Cleared before the loader runs, so an enqueue that arrives during the write arms a
            // fresh flush for its own entries.
            this.flushTask = null;
            final Map pending = this.pending;
            Intrinsics.checkNotNullParameter(pending, "<this>");
            final int size = pending.size();
            if (size != 0) {
                if (size != 1) {
                    snapshot = MapsKt.toMutableMap(pending);
                }
                else {
                    snapshot = MapsKt.toSingletonMap(pending);
                }
            }
            else {
                snapshot = MapsKt.emptyMap();
            }
            this.pending.clear();
        }
        if (snapshot.isEmpty()) {
            return;
        }
        Object result;
        try {
            // A null result or any thrown exception counts as a failure, the same as a false
            // return.
            result = (Boolean) this.loader.invoke(snapshot);
            Objects.requireNonNull(result);
        }
        catch (Throwable e) {
            result = new Result.Failure(e);
        }
        final boolean success = (Boolean) ((result instanceof Result.Failure) ? Boolean.FALSE : result);
        synchronized (this) {
            if (success) {
                this.failures = 0;
            }
            else {
                // put the failed entries back unless newer values were queued meanwhile
                for (final Map.Entry entry : (Set<Map.Entry>) snapshot.entrySet()) {
                    final Object key = entry.getKey();
                    final Object value = entry.getValue();
                    // Example: key "a" with v1 fails, but an enqueue stored a=v2 in the meantime;
                    // v2 stays and v1 is dropped.
                    if (!this.pending.containsKey(key)) {
                        this.pending.put(key, value);
                    }
                }
                ++this.failures;
                this.listener.invoke();
                // Retries are armed only after the first two consecutive failures, so at most
                // three attempts run on their own; after that, entries wait for the next enqueue
                // or scheduleNow.
                if (!this.closed && this.failures <= 2 && this.flushTask == null) {
                    this.flushTask = this.executor.schedule(new FlushTask(this, 0), 1000L, TimeUnit.MILLISECONDS);
                }
            }
        }
    }

    /**
     * Forces an immediate flush in place of any delayed one; does nothing when the queue is closed
     * or nothing is pending.
     */
    public final synchronized void scheduleNow() {
        if (this.closed || this.pending.isEmpty()) {
            return;
        }
        final ScheduledFuture flushTask = this.flushTask;
        if (flushTask != null) {
            flushTask.cancel(false);
        }
        this.flushTask = this.executor.schedule(new FlushTask(this, 0), 0L, TimeUnit.MILLISECONDS);
    }

    public final synchronized void enqueue(final Map items) {
        if (this.closed) {
            throw new IllegalStateException("Persistence queue is closed");
        }
        // A later value for an existing key overwrites the earlier one, so only the newest value
        // per key is written.
        this.pending.putAll(items);
        if (this.flushTask == null) {
            this.flushTask = this.executor.schedule(new FlushTask(this, 0), 250L, TimeUnit.MILLISECONDS);
        }
    }
}
