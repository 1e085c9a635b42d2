/*
 * Reacts to ExoPlayer events for one playback attempt and forwards them to MainActivity. The
 * attempt is identified by a player, a generation number and a media id. Each callback first
 * checks isCurrentPlayer, so events from a replaced player or an older generation are ignored.
 * When playback is ready, the listener checks for a selected video track, logs startup timing once
 * and refreshes the HUD and media session. When playback ends, it saves progress and applies the
 * sleep timer, then either starts the next episode or stops and resets playback.
 */
package app.player;

import androidx.media3.common.BasePlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.PlayerListener;
import androidx.media3.common.PositionInfo;
import androidx.media3.common.Timeline;
import androidx.media3.exoplayer.ExoPlayerImpl;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import app.catalog.Detail;
import app.catalog.EpisodeStream;

import com.hongguotv.nativeapp.MainActivity;

import timer.SleepTimer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;

public final class PlaybackListener implements PlayerListener {
    public final MainActivity activity;
    public final ExoPlayer player;
    /**
     * generation is compared with activity.playbackGeneration, so raising that counter disowns
     * this listener even if the same player object is kept.
     */
    public final int generation;
    public final String mediaId;
    /**
     * readyFlag and frameFlag are one-shot: each is cleared after its first log, so later ready or
     * frame events do not log again.
     */
    public final Ref.BooleanRef readyFlag;
    public final EpisodeStream preloadHandle;
    public final boolean reused;
    /**
     * startTime is an elapsedRealtime reading, and the logged elapsedMs values are measured from
     * it.
     */
    public final long startTime;
    public final Detail detail;
    public final Ref.BooleanRef frameFlag;

    public PlaybackListener(MainActivity activity, ExoPlayer player, int generation, String mediaId,
            Ref.BooleanRef readyFlag, EpisodeStream preloadHandle, boolean reused, long startTime,
            Detail detail, Ref.BooleanRef frameFlag) {
        this.activity = activity;
        this.player = player;
        this.generation = generation;
        this.mediaId = mediaId;
        this.readyFlag = readyFlag;
        this.preloadHandle = preloadHandle;
        this.reused = reused;
        this.startTime = startTime;
        this.detail = detail;
        this.frameFlag = frameFlag;
    }

    // True while this listener's player is still the active one and plays the expected media item.
    public final boolean isCurrentPlayer() {
        ExoPlayerImpl current = activity.player;
        ExoPlayer own = this.player;
        // All three must hold: the activity still uses this player, the generation has not moved
        // on, and the current item's media id matches.
        if (current == own && activity.playbackGeneration == generation) {
            BasePlayer basePlayer = (BasePlayer) own;
            ExoPlayerImpl impl = (ExoPlayerImpl) basePlayer;
            Timeline timeline = impl.getCurrentTimeline();
            MediaItem mediaItem;
            // An empty timeline gives a null media item, which areEqual matches only against a
            // null mediaId.
            if (timeline.isEmpty()) {
                mediaItem = null;
            } else {
                mediaItem = timeline.getWindow(impl.getCurrentMediaItemIndex(), basePlayer.window, 0L).mediaItem;
            }
            if (Intrinsics.areEqual(mediaItem != null ? mediaItem.mediaId : null, mediaId)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPlaybackStateChanged(int playbackState) {
        if (!isCurrentPlayer()) return;
        // State 3 is Player.STATE_READY in Media3.
        if (playbackState == 3) {
            // Ready, but no decodable video track is available
            if (!((ExoPlayerImpl)player).getCurrentTracks().isTypeSelected(2)) {
                Bundle extras = Bundle.EMPTY;
                // The missing-track case goes through the same showPlaybackError path as player
                // errors and returns before controls, timing or the media session are touched.
                activity.showPlaybackError(new PlaybackException("资源没有可解码的视频轨道", null, 4005, SystemClock.elapsedRealtime()));
                return;
            }
            activity.controlsVisible = true;
            if (readyFlag.element) {
                readyFlag.element = false;
                // readyAtMs is kept on the activity. For example, a startTime of 1000 and a ready
                // time of 1850 logs elapsedMs=850.
                activity.readyAtMs = SystemClock.elapsedRealtime();
                // currentEpisode is zero-based; the log shows it one-based.
                int episodeNumber = activity.currentEpisode + 1;
                boolean preloaded = preloadHandle != null;
                long elapsedMs = activity.readyAtMs - startTime;
                Log.i("HongguoTV", ("Playback ready episode=" + episodeNumber + " preloaded=" + preloaded
                        + " reused=" + reused + " elapsedMs=" + elapsedMs));
            }
            View hud = activity.hudLayout;
            // hudLayout is read as a late-initialized property, so reaching this before it is set
            // throws.
            if (hud == null) {
                Intrinsics.throwUninitializedPropertyAccessException("");
                throw null;
            }
            if (hud.getVisibility() == View.VISIBLE) activity.updatePlaybackText();
        }
        // Runs for every state change of the current player, not only for ready and ended.
        activity.updateMediaSession();
        // Only state 4, Player.STATE_ENDED, goes on to the end-of-episode steps.
        if (playbackState != 4) return;
        // Progress is saved before any sleep timer or auto-next decision, so it is kept even when
        // playback stops here.
        activity.saveProgress(true);
        SleepTimer sleepTimer = activity.sleepTimer;
        Long timerAt = sleepTimer.deadlineMs;
        if (timerAt != null) {
            long deadline = timerAt.longValue();
            // The timer's clock is cast to LogTask and its result to Number, so it must be a
            // LogTask whose kind returns a Long, such as 2 or 3.
            Number now = (Number) ((LogTask)sleepTimer.clock).invoke();
            // Once the deadline has passed, the timer is cancelled and applied at this episode end
            // instead of advancing.
            if (now.longValue() >= deadline) {
                sleepTimer.cancel();
                MainActivity.applySleepTimer(activity);
                return;
            }
        }
        int remainingEpisodes = sleepTimer.remainingEpisodes;
        // The episode count goes down once per ended episode. With 2 left, the first end leaves 1
        // and continues; the second reaches 0 and applies the timer.
        if (remainingEpisodes > 0) {
            int nextCount = remainingEpisodes - 1;
            sleepTimer.remainingEpisodes = nextCount;
            if (nextCount == 0) {
                MainActivity.applySleepTimer(activity);
                return;
            }
        }
        // Auto-advance needs the activity started, playback wanted and not paused, auto-next
        // enabled in the library, and a following episode. Otherwise control falls through to the
        // stop path.
        if (activity.started && activity.wantsPlayback && !activity.isPaused) {
            Library library = activity.library;
            if (library == null) {
                Intrinsics.throwUninitializedPropertyAccessException("library");
                throw null;
            }
            if (library.isAutoNextEnabled() && activity.currentEpisode < CollectionsKt.getLastIndex(detail.episodes)) {
                // Starts the next episode at position 0 and returns, which skips the stop steps
                // below.
                MainActivity.startPlayback(activity, activity.currentEpisode + 1, 0L, false, 14);
                return;
            }
        }
        // Stop path: clears the wish to play, pauses, blanks the status text and resets playback,
        // in that order.
        activity.wantsPlayback = false;
        ((BasePlayer)player).pause();
        TextView playbackText = activity.playbackText;
        if (playbackText == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playbackText");
            throw null;
        }
        playbackText.setText("");
        activity.resetPlayback();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady) {
        if (isCurrentPlayer()) {
            View hud = activity.hudLayout;
            if (hud == null) {
                Intrinsics.throwUninitializedPropertyAccessException("");
                throw null;
            }
            // The HUD is re-shown only if it is already visible, so a play or pause change does
            // not bring it up from hidden.
            if (hud.getVisibility() == View.VISIBLE) activity.showHudTemporarily();
            activity.updateMediaSession();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        if (isCurrentPlayer()) {
            // Seeks and item transitions only refresh the media session's state.
            activity.updateMediaSession();
        }
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Intrinsics.checkNotNullParameter(playbackParameters, "parameters");
        if (isCurrentPlayer()) {
            activity.updateMediaSession();
        }
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        Intrinsics.checkNotNullParameter(error, "error");
        if (isCurrentPlayer()) {
            activity.showPlaybackError(error);
        }
    }

    @Override
    public void onRenderedFirstFrame() {
        // Logs the time to first frame once per attempt, measured from the same startTime as the
        // ready log.
        if (isCurrentPlayer() && frameFlag.element) {
            frameFlag.element = false;
            int episodeNumber = activity.currentEpisode + 1;
            boolean preloaded = preloadHandle != null;
            long elapsedMs = SystemClock.elapsedRealtime() - startTime;
            Log.i("HongguoTV", ("Playback first frame episode=" + episodeNumber + " preloaded=" + preloaded
                    + " reused=" + reused + " elapsedMs=" + elapsedMs));
        }
    }
}
