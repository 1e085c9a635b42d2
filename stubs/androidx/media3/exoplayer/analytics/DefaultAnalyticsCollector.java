package androidx.media3.exoplayer.analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.PlayerListener;
import androidx.media3.common.PositionInfo;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.ListenerSetEvent;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.PlaybackInfo;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import analytics.ListenerEvent;
import app.player.PlaybackMetricsReporter;
import app.player2.MessageTask;

// Stand-in for Media3's DefaultAnalyticsCollector: hears the player and its media sources and
// hands each event, stamped with an event time, to the analytics listeners. eventTimes keeps the
// last event time per event flag for the batch's iteration-finished step (PlaybackMetricsReporter's
// invoke(listener, flags)); release() posts MessageTask kind 16.
public final class DefaultAnalyticsCollector implements PlayerListener, MediaSourceEventListener {
    public final SparseArray eventTimes = new SparseArray();
    public ListenerSet listeners;
    private ExoPlayerImpl player;
    private Handler handler;

    public final void setPlayer(ExoPlayerImpl player, Looper looper) {
        // Media3 accepts a second player while no media periods are queued; this stub always
        // throws.
        if (this.player != null) {
            throw new IllegalStateException("player already set");
        }
        this.player = player;
        this.handler = new Handler(looper);
        this.listeners = new ListenerSet(looper, new PlaybackMetricsReporter((Object) this, (Object) player));
    }

    public final void addListener(Listener listener) {
        // Media3 builds the listener set in its constructor, so listeners can be added before
        // setPlayer; this stub throws.
        if (listeners == null) {
            throw new IllegalStateException("setPlayer first");
        }
        listeners.add(listener);
    }

    public final EventTime generateCurrentPlayerMediaPeriodEventTime() {
        PlaybackInfo info = player.playbackInfo;
        return new EventTime(SystemClock.elapsedRealtime(), info.timeline, info.timeline.isEmpty() ? 0 : info.windowIndex,
                info.timeline.isEmpty() ? null : info.periodId, info.positionMs);
    }

    private EventTime mediaPeriodEventTime(int windowIndex, MediaPeriodId mediaPeriodId) {
        PlaybackInfo info = player.playbackInfo;
        return new EventTime(SystemClock.elapsedRealtime(), info.timeline, windowIndex, mediaPeriodId, info.positionMs);
    }

    public final void sendEvent(EventTime eventTime, int eventFlag, ListenerSetEvent event) {
        eventTimes.put(eventFlag, eventTime);
        listeners.sendEvent(eventFlag, event);
    }

    public final void release() {
        handler.post(new MessageTask(16, this));
    }

    @Override
    public final void onDownstreamFormatChanged(int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData) {
        EventTime eventTime = mediaPeriodEventTime(windowIndex, mediaPeriodId);
        sendEvent(eventTime, 1004, new PlaybackMetricsReporter((Object) eventTime, (Object) mediaLoadData));
    }

    @Override
    public final void onTimelineChanged(Timeline timeline) {
        sendEvent(generateCurrentPlayerMediaPeriodEventTime(), 0, new ListenerEvent(0, timeline));
    }

    @Override
    public final void onTracksChanged(Tracks tracks) {
        sendEvent(generateCurrentPlayerMediaPeriodEventTime(), 2, new ListenerEvent(2, tracks));
    }

    @Override
    public final void onPlaybackStateChanged(int playbackState) {
        sendEvent(generateCurrentPlayerMediaPeriodEventTime(), 4, new ListenerEvent(4, playbackState));
    }

    @Override
    public final void onPlayWhenReadyChanged(boolean playWhenReady) {
        sendEvent(generateCurrentPlayerMediaPeriodEventTime(), 5, new ListenerEvent(5, playWhenReady));
    }

    @Override
    public final void onPlayerError(PlaybackException error) {
        sendEvent(generateCurrentPlayerMediaPeriodEventTime(), 10, new ListenerEvent(10, error));
    }

    @Override
    public final void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
        sendEvent(generateCurrentPlayerMediaPeriodEventTime(), 11, new ListenerEvent(11, reason));
    }

    @Override
    public final void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        sendEvent(generateCurrentPlayerMediaPeriodEventTime(), 12, new ListenerEvent(12, playbackParameters));
    }

    // Stand-in for Media3's AnalyticsListener: the events a listener may care about; each has a
    // default so a listener takes only its own.
    public interface Listener {
        default void onPlayerError(PlaybackException error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerReleased() {
        }

        default void onOtherEvent(int kind, Object value) {
        }
    }
}
