package app.player;

import java.io.Serializable;
import java.util.ArrayList;

import kotlin.jvm.internal.Ref;
import app.catalog.CancelScope;
import app.catalog.Series;
import kotlin.Result;

/**
 * Runs once for each finished lookup. It only acts when requestCode still matches the monitor's
 * current request.
 */
public final class CallbackTask implements Runnable {
    // Handles a finished lookup: a result for an outdated request is dropped; a count is stored in
    // the library, a failure with a cause is counted, then FavoriteMonitor.lookupNext continues.
    public final int requestCode;
    public final FavoriteMonitor holder;
    public final Serializable result;
    public final Ref.IntRef counterA;
    public final Series source;
    public final long timeoutMs;
    public final Ref.IntRef counterB;
    public final Ref.IntRef counterC;
    public final java.util.ArrayList pendingList;
    public final CancelScope listener;

    public CallbackTask(int requestCode, FavoriteMonitor favoriteMonitor, Serializable result, Ref.IntRef counterA, Series series, long timeoutMs, Ref.IntRef counterB, Ref.IntRef counterC, ArrayList pendingList, CancelScope cancelScope) {
        this.requestCode = requestCode;
        this.holder = favoriteMonitor;
        this.result = result;
        this.counterA = counterA;
        this.source = series;
        this.timeoutMs = timeoutMs;
        this.counterB = counterB;
        this.counterC = counterC;
        this.pendingList = pendingList;
        this.listener = cancelScope;
    }

    @Override // java.lang.Runnable
    public final void run() {
        Serializable cause;
        CallbackTask task = this;
        int requestCode = task.requestCode;
        FavoriteMonitor favoriteMonitor = task.holder;
        Serializable result = task.result;
        Ref.IntRef counterA = task.counterA;
        Series series = task.source;
        long timeoutMs = task.timeoutMs;
        Ref.IntRef counterB = task.counterB;
        Ref.IntRef counterC = task.counterC;
        ArrayList pendingList = task.pendingList;
        CancelScope cancelScope = task.listener;
        // A result for an older request is dropped entirely: no counter changes, and the chain
        // does not continue.
        if (requestCode == favoriteMonitor.requestId) {
            favoriteMonitor.pendingCall = null;
            // Any result that is not a failure must be a Number. Anything else throws a
            // ClassCastException in the cast below.
            Result.Failure failure = result instanceof Result.Failure ? (Result.Failure) result : null;
            if (failure != null) {
                cause = failure.exception;
            } else {
                int count = ((Number) result).intValue();
                favoriteMonitor.library.recordWatch(series.id, count, timeoutMs, false);
                // A success resets counterB to 0 and each failure with a cause adds 1, so counterB
                // counts failures since the last success.
                counterB.element = 0;
                cause = null;
            }
            // A failure whose cause is null changes neither counterB nor counterC.
            if (cause != null) {
                counterC.element++;
                counterB.element++; // count this failure
            }
            // counterA rises for every current result, success or failure, before the next lookup
            // starts.
            counterA.element++;
            FavoriteMonitor.lookupNext(requestCode, favoriteMonitor, counterA, pendingList, counterB, counterC, cancelScope);
        }
    }
}
