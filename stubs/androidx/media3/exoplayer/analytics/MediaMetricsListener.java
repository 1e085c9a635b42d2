package androidx.media3.exoplayer.analytics;

import android.content.Context;
import android.media.metrics.MediaMetricsManager;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackSession;
import android.media.metrics.TrackChangeEvent;
import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Timeline;
import androidx.media3.common.TimelineWindow;
import androidx.media3.exoplayer.EngineTask;
import androidx.media3.exoplayer.source.MediaPeriodId;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for Media3's MediaMetricsListener: turns the analytics events into android.media.metrics
// events of one platform PlaybackSession. Its onEvents step is PlaybackMetricsReporter's
// invoke(listener, flags), which reads and sets the fields below: executor reports the events,
// startTimeMs is when the listener was created, metricsBuilder holds the metrics of the active
// session, currentPlaybackState and currentNetworkType are the last reported ones and hasFatalError
// says a fatal error is shown.
public final class MediaMetricsListener implements DefaultAnalyticsCollector.Listener {
    public final Context context;
    public final Executor executor;
    public final DefaultPlaybackSessionManager sessionManager;
    public final long startTimeMs;
    public final PlaybackSession session;
    public PlaybackMetrics.Builder metricsBuilder;
    public int discontinuityReason;
    public int currentPlaybackState;
    public int currentNetworkType;
    public PlaybackException pendingPlayerError;
    public PendingFormatUpdate pendingVideoFormat;
    public PendingFormatUpdate pendingAudioFormat;
    public PendingFormatUpdate pendingTextFormat;
    public Format currentVideoFormat;
    public Format currentAudioFormat;
    public Format currentTextFormat;
    public boolean isSeeking;
    public int ioErrorType;
    public boolean hasFatalError;
    public int audioUnderruns;
    public boolean reportedEventsForCurrentSession;
    private String activeSessionId;

    public MediaMetricsListener(Context context, PlaybackSession session) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.session = session;
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ExoPlayer:MediaMetrics");
            thread.setDaemon(true);
            return thread;
        });
        this.executor = executor;
        this.sessionManager = new DefaultPlaybackSessionManager(this);
        this.startTimeMs = SystemClock.elapsedRealtime();
    }

    /** A listener over a new platform playback session, or null when the platform has no metrics service. */
    public static MediaMetricsListener create(Context context) {
        MediaMetricsManager manager = (MediaMetricsManager) context.getSystemService(Context.MEDIA_METRICS_SERVICE);
        if (manager == null) {
            return null;
        }
        return new MediaMetricsListener(context, manager.createPlaybackSession());
    }

    public void onSessionActive(EventTime eventTime, String sessionId) {
        // Media3 first finishes the current session here and skips ad periods; this stub does
        // neither.
        activeSessionId = sessionId;
        metricsBuilder = new PlaybackMetrics.Builder().setPlayerName("AndroidXMedia3").setPlayerVersion("1.5.1");
        maybeUpdateTimelineMetrics(eventTime.timeline, eventTime.mediaPeriodId);
    }

    /** The active session's metrics are reported once it ends. */
    public void onSessionFinished(EventTime eventTime, String sessionId) {
        if (!sessionId.equals(activeSessionId)) {
            return;
        }
        PlaybackMetrics.Builder builder = metricsBuilder;
        if (builder != null && reportedEventsForCurrentSession) {
            builder.setAudioUnderrunCount(audioUnderruns);
            executor.execute(new EngineTask(this, builder.build(), 17));
        }
        metricsBuilder = null;
        activeSessionId = null;
        audioUnderruns = 0;
        currentVideoFormat = null;
        currentAudioFormat = null;
        currentTextFormat = null;
        reportedEventsForCurrentSession = false;
    }

    /** The pending format belongs to the active session. */
    public boolean canReportPendingFormatUpdate(PendingFormatUpdate pendingFormat) {
        return pendingFormat != null && pendingFormat.sessionId.equals(sessionManager.getActiveSessionId());
    }

    /** Stream type, playback type and duration of the session's item. */
    public void maybeUpdateTimelineMetrics(Timeline timeline, MediaPeriodId mediaPeriodId) {
        PlaybackMetrics.Builder builder = metricsBuilder;
        if (builder == null || mediaPeriodId == null) {
            return;
        }
        int windowIndex = timeline.indexOfUid(mediaPeriodId.periodUid);
        if (windowIndex == -1) {
            return;
        }
        TimelineWindow window = timeline.getWindow(windowIndex, new TimelineWindow(), 0);
        // Always progressive VOD here; Media3 infers the stream type from the item's URI and MIME
        // type and reports live windows as live.
        builder.setStreamType(PlaybackMetrics.STREAM_TYPE_PROGRESSIVE);
        builder.setPlaybackType(PlaybackMetrics.PLAYBACK_TYPE_VOD);
        if (window.durationMs != -9223372036854775807L) {
            builder.setMediaDurationMillis(window.durationMs);
        }
        reportedEventsForCurrentSession = true;
    }

    /** Reports a change of the current format of one platform track type (0 audio, 1 video, 2 text). */
    public void reportTrackChangeEvent(int trackType, long realtimeMs, Format format) {
        TrackChangeEvent.Builder builder = new TrackChangeEvent.Builder(trackType)
                .setTimeSinceCreatedMillis(realtimeMs - startTimeMs);
        if (format != null) {
            builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
            // Always INITIAL here; Media3 maps the track selection reason and also sets bitrate,
            // codecs, language, frame rate, channels and sample rate.
            builder.setTrackChangeReason(TrackChangeEvent.TRACK_CHANGE_REASON_INITIAL);
            if (format.containerMimeType != null) {
                builder.setContainerMimeType(format.containerMimeType);
            }
            if (format.sampleMimeType != null) {
                builder.setSampleMimeType(format.sampleMimeType);
            }
            if (format.width != -1) {
                builder.setWidth(format.width);
            }
            if (format.height != -1) {
                builder.setHeight(format.height);
            }
        } else {
            builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
        }
        reportedEventsForCurrentSession = true;
        executor.execute(new EngineTask(this, builder.build(), 19));
    }

    @Override
    public void onPlayerError(PlaybackException error) {
        pendingPlayerError = error;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (reason == 1) {
            isSeeking = true;
        }
        discontinuityReason = reason;
    }
}
