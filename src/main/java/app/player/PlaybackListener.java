package app.player;

import androidx.media3.common.BasePlayer;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.PlayerListener;
import androidx.media3.common.PositionInfo;
import androidx.media3.common.Timeline;
import androidx.media3.common.TimelineWindow;
import androidx.media3.exoplayer.ExoPlayerImpl;

import android.os.Bundle;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.media3.exoplayer.ExoPlayer;

import app.catalog.Detail;
import app.catalog.Player;

import com.hongguotv.nativeapp.MainActivity;

import timer.SleepTimer;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;

public final class PlaybackListener implements PlayerListener {
    public final MainActivity activity;
    public final ExoPlayer player;
    public final int generation;
    public final String mediaId;
    public final Ref.BooleanRef readyFlag;
    public final Player preloadHandle;
    public final boolean reused;
    public final long startTime;
    public final Detail episode;
    public final Ref.BooleanRef frameFlag;

    public PlaybackListener(MainActivity activity, ExoPlayer player, int generation, String mediaId,
            Ref.BooleanRef readyFlag, Player preloadHandle, boolean reused, long startTime,
            Detail episode, Ref.BooleanRef frameFlag) {
        this.activity = activity;
        this.player = player;
        this.generation = generation;
        this.mediaId = mediaId;
        this.readyFlag = readyFlag;
        this.preloadHandle = preloadHandle;
        this.reused = reused;
        this.startTime = startTime;
        this.episode = episode;
        this.frameFlag = frameFlag;
    }

    // True while this listener's player is still the active one and plays the expected media item.
    public final boolean isCurrentPlayer() {
        MainActivity a = activity;
        ExoPlayerImpl current = a.player;
        ExoPlayer own = this.player;
        if (current == own && a.bufferingCount == generation) {
            BasePlayer basePlayer = (BasePlayer) own;
            ExoPlayerImpl impl = (ExoPlayerImpl) basePlayer;
            Timeline timeline = impl.getCurrentTimeline();
            MediaItem mediaItem;
            if (timeline.isEmpty()) {
                mediaItem = null;
            } else {
                mediaItem = timeline.getWindow(impl.getCurrentMediaItemIndex(), (TimelineWindow) basePlayer.window, 0L).mediaItem;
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
        if (playbackState == 3) {
            // Ready, but no decodable video track is available
            if (!((ExoPlayerImpl)player).getCurrentTracks().isTypeSelected(2)) {
                Bundle extras = Bundle.EMPTY;
                activity.showPlaybackError(new PlaybackException("资源没有可解码的视频轨道", null, 4005, SystemClock.elapsedRealtime()));
                return;
            }
            activity.controlsVisible = true;
            if (readyFlag.element) {
                readyFlag.element = false;
                activity.bufferedPosition = SystemClock.elapsedRealtime();
                int episodeNumber = activity.currentEpisode + 1;
                boolean preloaded = preloadHandle != null;
                long elapsedMs = activity.bufferedPosition - startTime;
                Log.i("HongguoTV", ("Playback ready episode=" + episodeNumber + " preloaded=" + preloaded
                        + " reused=" + reused + " elapsedMs=" + elapsedMs));
            }
            View hud = activity.hudLayout;
            if (hud == null) {
                Intrinsics.throwUninitializedPropertyAccessException("");
                throw null;
            }
            if (hud.getVisibility() == 0) activity.updatePlaybackText();
        }
        MainActivity a = activity;
        a.updateMediaSession();
        if (playbackState != 4) return;
        a.saveProgress(true);
        SleepTimer focus = a.focusManager;
        Long timerAt = (Long) focus.deadlineMs;
        if (timerAt != null) {
            long deadline = timerAt.longValue();
            Number now = (Number) ((LogTask)focus.clock).invoke();
            if (now.longValue() >= deadline) {
                focus.cancel();
                MainActivity.applySleepTimer(a);
                return;
            }
        }
        int remainingEpisodes = focus.remainingEpisodes;
        if (remainingEpisodes > 0) {
            int nextCount = remainingEpisodes - 1;
            focus.remainingEpisodes = nextCount;
            if (nextCount == 0) {
                MainActivity.applySleepTimer(a);
                return;
            }
        }
        if (a.favoritesEnabled && a.dirty && !a.isPaused) {
            Library library = a.library;
            if (library == null) {
                Intrinsics.throwUninitializedPropertyAccessException("library");
                throw null;
            }
            if (library.isAutoNextEnabled() && a.currentEpisode < CollectionsKt.getLastIndex(episode.episodes)) {
                MainActivity.startPlayback(a, a.currentEpisode + 1, 0L, false, 14);
                return;
            }
        }
        a.dirty = false;
        ((BasePlayer)player).pause();
        TextView pt = a.playbackText;
        if (pt == null) {
            Intrinsics.throwUninitializedPropertyAccessException("playbackText");
            throw null;
        }
        pt.setText("");
        a.resetPlayback();
    }

    @Override
    public void onPlayWhenReadyChanged(boolean playWhenReady) {
        if (isCurrentPlayer()) {
            MainActivity a = activity;
            View hud = a.hudLayout;
            if (hud == null) {
                Intrinsics.throwUninitializedPropertyAccessException("");
                throw null;
            }
            if (hud.getVisibility() == 0) a.showHudTemporarily();
            a.updateMediaSession();
        }
    }

    @Override
    public void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        if (isCurrentPlayer()) {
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
