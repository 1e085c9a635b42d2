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

/**
 * Runs one of several deferred MainActivity jobs chosen by kind; kinds 0 to 5 are explicit and any
 * other value runs the connectivity check.
 */
public final class MainActivityTask implements Runnable {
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
                MainActivity activity = this.activity;
                Log.i("HongguoTV", "Home content ready cached=" + activity.fullscreen + " elapsedMs=" + (SystemClock.elapsedRealtime() - activity.homeLoadStartMs));
                return;
            case 1:
                MainActivity activity2 = this.activity;
                // Refreshes favorites only while the catalog screen is showing; a missing
                // favoriteMonitor at that point is treated as an uninitialized field and throws.
                if (activity2.favoritesEnabled && Intrinsics.areEqual(activity2.currentCategory, "catalog")) {
                    FavoriteMonitor favoriteMonitor = activity2.favoriteMonitor;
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
                // Shut down the HTTP client held by the settings tools.
                ContentClient tvTools = this.activity.catalog;
                // The host is cast to the client type here, so this kind must only be posted for a
                // TvTools built with that client.
                OkHttpClient client = (OkHttpClient) tvTools.client;
                client.dispatcher().cancelAll();
                client.connectionPool().evictAll();
                ((ThreadPoolExecutor) client.dispatcher().executorService()).shutdown();
                return;
            case 3:
                MainActivity activity3 = this.activity;
                // Clears the destroyed flag before checking whether recovery applies, so it is
                // reset even when no retry follows.
                activity3.destroyed = false;
                RetryCounter retryCounter = activity3.recentList;
                if (activity3.favoritesEnabled && Intrinsics.areEqual(activity3.currentCategory, "player") && activity3.hasError && activity3.autoRetryActive) {
                    // Offline recovery goes back through schedulePlaybackRecovery and does not use
                    // up one of the three attempts.
                    if (!activity3.hasInternet()) {
                        activity3.schedulePlaybackRecovery();
                        return;
                    }
                    // At most three automatic recovery attempts.
                    int attempts = retryCounter.count;
                    if (attempts >= 3) {
                        return;
                    }
                    // The counter is bumped before playback restarts; with count 2 this logs "3/3"
                    // and every later run returns early.
                    int nextAttempt = attempts + 1;
                    retryCounter.count = nextAttempt;
                    Log.i("HongguoTV", "Automatic playback recovery " + nextAttempt + "/3 at " + activity3.durationMs + "ms");
                    activity3.startPlayback(activity3.currentEpisode, activity3.durationMs, activity3.isFullscreen, true);
                    return;
                }
                return;
            case 4:
                MainActivity activity4 = this.activity;
                // Hides controls only on the player screen, when controls are not locked, the
                // player reports true from g() and no error is shown.
                if (Intrinsics.areEqual(activity4.currentCategory, "player") && !activity4.controlsLocked) {
                    BasePlayer player = activity4.player;
                    if (player != null && player.isPlaying()) {
                        if (!activity4.hasError) {
                            activity4.hideControls();
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 5:
                MainActivity activity5 = this.activity;
                Number number = activity5.lastWatchedAt;
                if (number != null) {
                    long longValue = number.longValue();
                    BasePlayer player2 = activity5.player;
                    if (player2 != null) {
                        player2.seekToCurrentItem(5, longValue);
                    }
                }
                // Clears the pending position even when there is no player, so a stale value is
                // never applied later.
                activity5.lastWatchedAt = null;
                return;
            default:
                MainActivity activity6 = this.activity;
                ConnectivityManager connectivityManager = activity6.connectivity;
                if (connectivityManager != null) {
                    // Preloads are cancelled on a metered network or when there is no internet,
                    // before any recovery is scheduled.
                    if (connectivityManager.isActiveNetworkMetered() || !activity6.hasInternet()) {
                        activity6.cancelPreloads();
                    }
                    if (activity6.favoritesEnabled && Intrinsics.areEqual(activity6.currentCategory, "player") && activity6.hasError && activity6.autoRetryActive) {
                        activity6.schedulePlaybackRecovery();
                        return;
                    }
                    return;
                }
                Intrinsics.throwUninitializedPropertyAccessException("connectivity");
                throw null;
        }
    }
}
