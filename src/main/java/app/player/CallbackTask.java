package app.player;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Ref;
import app.catalog.CancelScope;
import app.catalog.Series;
import kotlin.Result;

/**
 * Runs once for each finished lookup. It only acts when requestId still matches the monitor's
 * current request.
 */
public final class CallbackTask implements Runnable {
    // Handles a finished lookup: a result for an outdated request is dropped; a count is stored in
    // the library, a failure with a cause is counted, then FavoriteMonitor.lookupNext continues.
    public final int requestId;
    public final FavoriteMonitor monitor;
    public final Serializable result;
    public final Ref.IntRef done;
    public final Series series;
    public final long checkedAt;
    public final Ref.IntRef failedInARow;
    public final Ref.IntRef failed;
    public final ArrayList pending;
    public final CancelScope scope;

    public CallbackTask(int requestId, FavoriteMonitor monitor, Serializable result, Ref.IntRef done, Series series, long checkedAt, Ref.IntRef failedInARow, Ref.IntRef failed, ArrayList pending, CancelScope scope) {
        this.requestId = requestId;
        this.monitor = monitor;
        this.result = result;
        this.done = done;
        this.series = series;
        this.checkedAt = checkedAt;
        this.failedInARow = failedInARow;
        this.failed = failed;
        this.pending = pending;
        this.scope = scope;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Serializable cause;
        int requestId = this.requestId;
        FavoriteMonitor monitor = this.monitor;
        Serializable result = this.result;
        Ref.IntRef done = this.done;
        Series series = this.series;
        long checkedAt = this.checkedAt;
        Ref.IntRef failedInARow = this.failedInARow;
        Ref.IntRef failed = this.failed;
        ArrayList pending = this.pending;
        CancelScope scope = this.scope;
        // A result for an older request is dropped entirely: no counter changes, and the chain
        // does not continue.
        if (requestId == monitor.requestId) {
            monitor.pendingCall = null;
            // Any result that is not a failure must be a Number. Anything else throws a
            // ClassCastException in the cast below.
            Result.Failure failure = result instanceof Result.Failure ? (Result.Failure) result : null;
            if (failure != null) {
                cause = failure.exception;
            } else {
                int count = ((Number) result).intValue();
                monitor.library.recordWatch(series.id, count, checkedAt, false);
                // A success resets failedInARow to 0 and each failure with a cause adds 1, so failedInARow
                // counts failures since the last success.
                failedInARow.element = 0;
                cause = null;
            }
            // A failure whose cause is null changes neither failedInARow nor failed.
            if (cause != null) {
                failed.element++;
                failedInARow.element++; // count this failure
            }
            // done rises for every current result, success or failure, before the next lookup
            // starts.
            done.element++;
            FavoriteMonitor.lookupNext(requestId, monitor, done, pending, failedInARow, failed, scope);
        }
    }
}
