package app.player;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import app.catalog.CancelScope;
import app.catalog.ContentClient;
import app.catalog.FavoriteUpdate;
import app.catalog.Series;
import kotlin.ResultKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;

/**
 * Checks the favorites for new episodes: asks the content client for each favorite's episode
 * count, one after another off the main thread, and stores each count in the library
 * (FavoriteUpdate through recordWatch). Results come back on the main thread as CallbackTask,
 * which drops results of an older round (requestId) and starts the next lookup. summary and
 * checking are what the home screen shows; onChange (MainActionTask 10) redraws them.
 */
public final class FavoriteMonitor {
    /** A favorite checked less than this long ago is skipped unless the check is forced. */
    public static final long CHECK_INTERVAL_MS = 30L * 60 * 1000;
    /** A round gives up after this many failures in a row (e.g. the site is unreachable). */
    public static final int MAX_FAILURES_IN_A_ROW = 3;

    public final Library library;
    public final ContentClient client;
    public final Function0 onChange;
    public final ExecutorService executor;
    /** Moves on with every round and every stop, so late results of an older round are dropped. */
    public int requestId;
    /** The lookup in flight, or null. */
    public Future pendingCall;
    /** Cancels the round's lookups; a new one per round. */
    public CancelScope scope;
    public String summary = "";
    public boolean checking;
    /** Set by stop(); refresh does nothing until setEnabled(true). */
    public boolean stopped;
    /** Failed lookups of the last finished round. */
    public int lastFailed;
    /** Whether the last round ended early after repeated failures. */
    public boolean lastAborted;

    public FavoriteMonitor(Library library, ContentClient client, Function0 onChange) {
        this.library = library;
        this.client = client;
        this.onChange = onChange;
        this.executor = Library.idleEndingExecutor(new app.catalog.NamedThreadFactory(0, "hongguotv-favorite-check"));
    }

    public final void refresh() {
        refresh(false);
    }

    /**
     * Starts a round over the favorites that are due (never checked, or not within the check
     * interval); force checks all of them and restarts a running round. Without anything due it
     * only redraws the summary.
     */
    public final void refresh(boolean force) {
        // Stopped or without library data, not even the summary is redrawn.
        if (stopped || !library.hasData()) {
            return;
        }
        // A plain refresh during a round leaves it running and only redraws.
        if (checking && !force) {
            notifyChange();
            return;
        }
        long now = System.currentTimeMillis();
        ArrayList<Series> due = new ArrayList<>();
        for (Series series : library.state().favorites) {
            FavoriteUpdate update = library.favoriteUpdate(series.id);
            // A checkedAt later than now, as after the clock is set back, also makes the favorite
            // due.
            if (force || update == null || now - update.checkedAt >= CHECK_INTERVAL_MS || update.checkedAt > now) {
                due.add(series);
            }
        }
        // Cancelled before the due check, so a forced refresh with nothing due still stops a
        // running round.
        cancelRound();
        if (due.isEmpty()) {
            summary = describe();
            notifyChange();
            return;
        }
        requestId++;
        checking = true;
        scope = new CancelScope();
        summary = "正在检查收藏更新…";
        notifyChange();
        // Fresh counters at 0 for every round; the lookup and callback tasks share these same
        // refs.
        lookupNext(requestId, this, new Ref.IntRef(), due, new Ref.IntRef(), new Ref.IntRef(), scope);
    }

    /**
     * Looks up the next favorite of the round, or ends the round when all are done or too many
     * failed in a row. done counts finished lookups, failedInARow the failures since the last
     * success, failed all failures of the round.
     */
    public static void lookupNext(int requestId, FavoriteMonitor monitor, Ref.IntRef done, ArrayList pending,
            Ref.IntRef failedInARow, Ref.IntRef failed, CancelScope scope) {
        // A result of a cancelled or superseded round ends here without touching state.
        if (requestId != monitor.requestId) {
            return;
        }
        int index = done.element;
        // Aborted is true only when the failure limit stopped the round with favorites still left.
        if (index >= pending.size() || failedInARow.element >= MAX_FAILURES_IN_A_ROW) {
            monitor.finishRound(failed.element, index < pending.size());
            return;
        }
        Series series = (Series) pending.get(index);
        monitor.summary = "正在检查收藏更新 " + (index + 1) + "/" + pending.size() + "…";
        monitor.notifyChange();
        // The next lookup is submitted only from here, after the previous result came back, so a
        // round runs one lookup at a time.
        monitor.pendingCall = monitor.executor.submit(
                new Lookup(requestId, monitor, done, series, failedInARow, failed, pending, scope));
    }

    /** Stops the running round (its late results are dropped) and further refreshes. */
    public final void stop() {
        stopped = true;
        cancelRound();
        notifyChange();
    }

    /**
     * Enabled, takes refreshes again after stop(); either way redraws the summary from the library
     * as it is now.
     */
    public final void setEnabled(boolean enabled) {
        stopped = !enabled;
        summary = describe();
        notifyChange();
    }

    /** E.g. "收藏更新 2 部", "收藏暂无更新 · 1 部检查失败", "还没有收藏". */
    public final String describe() {
        if (!library.hasData()) {
            return "";
        }
        if (library.state().favorites.isEmpty()) {
            return "还没有收藏";
        }
        int updated = library.state().tab;
        String text = updated > 0 ? "收藏更新 " + updated + " 部" : "收藏暂无更新";
        if (lastAborted) {
            text += " · 网络异常，稍后重试";
        } else if (lastFailed > 0) {
            text += " · " + lastFailed + " 部检查失败";
        }
        return text;
    }

    private void finishRound(int failedCount, boolean aborted) {
        checking = false;
        pendingCall = null;
        lastFailed = failedCount;
        lastAborted = aborted;
        summary = describe();
        // Counts stored during the round are persisted once, when it ends.
        library.persist();
        notifyChange();
    }

    private void cancelRound() {
        // Bumping requestId drops results that are already posted but not yet handled.
        requestId++;
        Future call = pendingCall;
        if (call != null) {
            // cancel(true) also interrupts a lookup that is already running.
            call.cancel(true);
        }
        pendingCall = null;
        CancelScope current = scope;
        if (current != null) {
            current.cancel();
        }
        checking = false;
    }

    private void notifyChange() {
        Function0 callback = onChange;
        if (callback != null) {
            callback.invoke();
        }
    }

    /** The episode count of one series (ActionTask kind 1 over the content client's detail), asked on the monitor's thread. */
    final int episodeCount(CancelScope scope, Series series) {
        // A null result fails the unboxing; Lookup catches that as a failure like any other.
        return (Integer) scope.execute(new ActionTask(new SeriesTile(client::fetch), series, 1));
    }

    /** Runs one lookup off the main thread and posts its result back as CallbackTask. */
    static final class Lookup implements Runnable {
        final int requestId;
        final FavoriteMonitor monitor;
        final Ref.IntRef done;
        final Series series;
        final Ref.IntRef failedInARow;
        final Ref.IntRef failed;
        final ArrayList pending;
        final CancelScope scope;

        Lookup(int requestId, FavoriteMonitor monitor, Ref.IntRef done, Series series, Ref.IntRef failedInARow,
                Ref.IntRef failed, ArrayList pending, CancelScope scope) {
            this.requestId = requestId;
            this.monitor = monitor;
            this.done = done;
            this.series = series;
            this.failedInARow = failedInARow;
            this.failed = failed;
            this.pending = pending;
            this.scope = scope;
        }

        @Override
        public void run() {
            // Taken before the lookup, so the check time is when the request began.
            long checkedAt = System.currentTimeMillis();
            Serializable result;
            try {
                result = Integer.valueOf(monitor.episodeCount(scope, series));
            } catch (Throwable problem) {
                result = (Serializable) ResultKt.createFailure(problem);
            }
            monitor.library.handler.post(new CallbackTask(requestId, monitor, result, done, series, checkedAt,
                    failedInARow, failed, pending, scope));
        }
    }
}
