package androidx.media3.exoplayer;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.exoplayer.source.MediaPeriodId;

// Stand-in for Media3's PlaybackInfo, an immutable snapshot of the playback: periodId is the
// playing period (PLACEHOLDER_PERIOD_ID before a playlist), playbackState is 1 idle, 2 buffering, 3 ready or
// 4 ended. positionMs is valid at updateTimeMs (elapsed realtime).
public final class PlaybackInfo {
    public final Timeline timeline;
    public final MediaPeriodId periodId;
    public final int windowIndex;
    public final int playbackState;
    public final PlaybackException playbackError;
    public final boolean playWhenReady;
    public final int playWhenReadyChangeReason;
    public final int playbackSuppressionReason;
    public final PlaybackParameters playbackParameters;
    public final Tracks tracks;
    public final long positionMs;
    public final long bufferedPositionMs;
    public final long updateTimeMs;

    public PlaybackInfo(Timeline timeline, MediaPeriodId periodId, int windowIndex, int playbackState, PlaybackException error, boolean playWhenReady,
            int playWhenReadyChangeReason, int suppressionReason, PlaybackParameters parameters, Tracks tracks, long positionMs,
            long bufferedPositionMs, long updateTimeMs) {
        this.timeline = timeline;
        // A null period id becomes the placeholder here; Media3's PlaybackInfo stores whatever it
        // is given.
        this.periodId = periodId != null ? periodId : PLACEHOLDER_PERIOD_ID;
        this.windowIndex = windowIndex;
        this.playbackState = playbackState;
        this.playbackError = error;
        this.playWhenReady = playWhenReady;
        this.playWhenReadyChangeReason = playWhenReadyChangeReason;
        this.playbackSuppressionReason = suppressionReason;
        this.playbackParameters = parameters;
        this.tracks = tracks;
        this.positionMs = positionMs;
        this.bufferedPositionMs = bufferedPositionMs;
        this.updateTimeMs = updateTimeMs;
    }

    /** The period of an empty playlist. */
    public static final MediaPeriodId PLACEHOLDER_PERIOD_ID = new MediaPeriodId(new Object(), -1);

    public static PlaybackInfo createDummy() {
        return new PlaybackInfo(Timeline.EMPTY, PLACEHOLDER_PERIOD_ID, 0, 1, null, false, 1, 0, PlaybackParameters.DEFAULT, Tracks.EMPTY, 0, 0,
                android.os.SystemClock.elapsedRealtime());
    }

    public PlaybackInfo withState(int state) {
        return new PlaybackInfo(timeline, periodId, windowIndex, state, playbackError, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, playbackParameters, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    public PlaybackInfo withError(PlaybackException error) {
        return new PlaybackInfo(timeline, periodId, windowIndex, playbackState, error, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, playbackParameters, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    /**
     * Media3's copyWithTimeline changes only the timeline; this one also resets period, window,
     * positions, update time, and tracks on a period change.
     */
    public PlaybackInfo withTimeline(Timeline timeline, MediaPeriodId periodId, int windowIndex, long positionMs) {
        return new PlaybackInfo(timeline, periodId, windowIndex, playbackState, playbackError, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, playbackParameters,
                periodId != null && periodId.equals(this.periodId) ? tracks : Tracks.EMPTY, positionMs, positionMs,
                android.os.SystemClock.elapsedRealtime());
    }

    public PlaybackInfo withPlayWhenReady(boolean playWhenReady, int reason, int suppressionReason) {
        return new PlaybackInfo(timeline, periodId, windowIndex, playbackState, playbackError, playWhenReady, reason, suppressionReason, playbackParameters, tracks, positionMs,
                bufferedPositionMs, updateTimeMs);
    }

    public PlaybackInfo withParameters(PlaybackParameters parameters) {
        return new PlaybackInfo(timeline, periodId, windowIndex, playbackState, playbackError, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, parameters, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    public PlaybackInfo withPosition(long positionMs, long bufferedPositionMs, long updateTimeMs) {
        return new PlaybackInfo(timeline, periodId, windowIndex, playbackState, playbackError, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, playbackParameters, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    public PlaybackInfo withTracks(Tracks tracks) {
        return new PlaybackInfo(timeline, periodId, windowIndex, playbackState, playbackError, playWhenReady, playWhenReadyChangeReason, playbackSuppressionReason, playbackParameters, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }
}
