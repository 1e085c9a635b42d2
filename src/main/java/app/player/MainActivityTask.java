/*
 * Runnable that performs one MainActivity job chosen by kind: logging home timing, refreshing
 * favorites, shutting down the catalog HTTP client, trying automatic playback recovery, hiding
 * idle controls, applying a pending seek, or reacting to a connectivity change. Most jobs re-check
 * the activity's state when they run, because they are scheduled ahead of time and that state may
 * have changed by then.
 */
package app.player;

import androidx.media3.common.BasePlayer;

import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.util.Log;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.ContentClient;
import app.catalog.RetryCounter;
import app.catalog.TvTools;

import java.util.concurrent.ThreadPoolExecutor;
import okhttp3.OkHttpClient;
import kotlin.jvm.internal.Intrinsics;

public final class MainActivityTask implements Runnable {
    /**
     * Selects the job in run, with values 0 to 5 and anything else for the connectivity check.
     */
    public final int kind;
    public final MainActivity activity;

    public MainActivityTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                Log.i("HongguoTV", "Home content ready cached=" + activity.homeFromCache + " elapsedMs=" + (SystemClock.elapsedRealtime() - activity.homeLoadStartMs));
                return;
            case 1:
                // Refreshes favorites only while the activity is started and the catalog category
                // is showing.
                if (activity.started && Intrinsics.areEqual(activity.currentCategory, "catalog")) {
                    FavoriteMonitor favoriteMonitor = activity.favoriteMonitor;
                    if (favoriteMonitor != null) {
                        favoriteMonitor.refresh(false);
                        return;
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                        throw null;
                    }
                }
                return;
            case 2:
                // Shut down the HTTP client held by the catalog client.
                ContentClient catalog = this.activity.catalog;
                OkHttpClient client = catalog.client;
                // In-flight calls are cancelled first, then idle pooled connections are closed,
                // and finally the dispatcher's thread pool stops taking new work.
                client.dispatcher().cancelAll();
                client.connectionPool().evictAll();
                ((ThreadPoolExecutor) client.dispatcher().executorService()).shutdown();
                return;
            case 3:
                // Clears the recoveryScheduled flag before checking whether recovery applies, so it is
                // reset even when no retry follows.
                activity.recoveryScheduled = false;
                RetryCounter retryCounter = activity.recoveryAttempts;
                // Recovery applies only while started, on the player screen, with an error showing
                // and automatic retry turned on.
                if (activity.started && Intrinsics.areEqual(activity.currentCategory, "player") && activity.hasError && activity.autoRetryActive) {
                    if (!activity.hasInternet()) {
                        // While offline, another recovery is scheduled without using up an
                        // attempt.
                        activity.schedulePlaybackRecovery();
                        return;
                    }
                    // At most three automatic recovery attempts.
                    int attempts = retryCounter.count;
                    if (attempts >= 3) {
                        return;
                    }
                    // With a count of 2, this becomes 3, logs "3/3", and restarts playback. The
                    // next run then sees 3 and stops.
                    int nextAttempt = attempts + 1;
                    retryCounter.count = nextAttempt;
                    Log.i("HongguoTV", "Automatic playback recovery " + nextAttempt + "/3 at " + activity.resumePositionMs + "ms");
                    // Restarts the current episode at the saved resume position, keeping the
                    // fullscreen state.
                    activity.startPlayback(activity.currentEpisode, activity.resumePositionMs, activity.isFullscreen, true);
                    return;
                }
                return;
            case 4:
                // Hides controls only on the player screen, when controls are not locked, the
                // player reports isPlaying() and no error is shown.
                if (Intrinsics.areEqual(activity.currentCategory, "player") && !activity.controlsLocked) {
                    BasePlayer player = activity.player;
                    if (player != null && player.isPlaying()) {
                        if (!activity.hasError) {
                            activity.hideControls();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                Number pendingPosition = activity.pendingSeekMs;
                if (pendingPosition != null) {
                    long positionMs = pendingPosition.longValue();
                    BasePlayer player = activity.player;
                    if (player != null) {
                        // Seeks within the current item to the pending position in milliseconds.
                        player.seekToCurrentItem(5, positionMs);
                    }
                }
                // pendingSeekMs is cleared even when there is no player, so a stale seek is never
                // applied later.
                activity.pendingSeekMs = null;
                return;
            default:
                ConnectivityManager connectivityManager = activity.connectivity;
                if (connectivityManager != null) {
                    // Preloads are cancelled on a metered network or when there is no internet
                    // access.
                    if (connectivityManager.isActiveNetworkMetered() || !activity.hasInternet()) {
                        activity.cancelPreloads();
                    }
                    // A connectivity change on an erroring player screen with auto-retry on
                    // schedules another recovery attempt.
                    if (activity.started && Intrinsics.areEqual(activity.currentCategory, "player") && activity.hasError && activity.autoRetryActive) {
                        activity.schedulePlaybackRecovery();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("connectivity");
                throw null;
        }
    }
}
