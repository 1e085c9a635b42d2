package x;

import android.content.Context;
import android.media.metrics.MediaMetricsManager;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackSession;
import android.media.metrics.TrackChangeEvent;
import android.os.SystemClock;

import B.d_2;
import D.r_2;
import analytics.ControllerTask;
import p.F_2;
import p.O_2;
import p.P_2;
import p.p_2;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for Media3's MediaMetricsListener: turns the analytics events into android.media.metrics
// events of one platform PlaybackSession. Its onEvents step is PlaybackMetricsReporter's b(); the
// fields keep the names that step reads: a context, b the executor that reports, c the session
// manager, e when it was created, k the metrics of the active session, l the last discontinuity
// reason, m/n the last reported state and network type, o a pending player error, p/q/r pending
// video/audio/text formats, s_3/t/u the current ones, v seeking, w the last IO error type, x_3 a
// fatal error is shown, A audio underruns, B_3 something was reported for the session.
public final class i_2 implements ControllerTask.Listener {
    public final Context a;
    public final Executor b;
    public final f_2 c;
    public final long e;
    public final PlaybackSession session;
    public PlaybackMetrics.Builder k;
    public int l;
    public int m;
    public int n;
    public F_2 o;
    public d_2 p;
    public d_2 q;
    public d_2 r;
    public p_2 s_3;
    public p_2 t;
    public p_2 u;
    public boolean v;
    public int w;
    public boolean x_3;
    public int A;
    public boolean B_3;
    private String activeSessionId;

    public i_2(Context context, PlaybackSession session) {
        this.a = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.session = session;
        ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
            Thread thread = new Thread(runnable, "ExoPlayer:MediaMetrics");
            thread.setDaemon(true);
            return thread;
        });
        this.b = executor;
        this.c = new f_2(this);
        this.e = SystemClock.elapsedRealtime();
    }

    /** A listener over a new platform playback session, or null when the platform has no metrics service. */
    public static i_2 create(Context context) {
        MediaMetricsManager manager = (MediaMetricsManager) context.getSystemService(Context.MEDIA_METRICS_SERVICE);
        if (manager == null) {
            return null;
        }
        return new i_2(context, manager.createPlaybackSession());
    }

    public void onSessionActive(a_2 eventTime, String sessionId) {
        activeSessionId = sessionId;
        k = new PlaybackMetrics.Builder().setPlayerName("AndroidXMedia3").setPlayerVersion("1.5.1");
        c(eventTime.b, eventTime.d);
    }

    /** onSessionFinished: the active session's metrics are reported once it ends. */
    public void d(a_2 eventTime, String sessionId) {
        if (!sessionId.equals(activeSessionId)) {
            return;
        }
        PlaybackMetrics.Builder builder = k;
        if (builder != null && B_3) {
            builder.setAudioUnderrunCount(A);
            b.execute(new D.v_2(this, builder.build(), 17));
        }
        k = null;
        activeSessionId = null;
        A = 0;
        s_3 = null;
        t = null;
        u = null;
        B_3 = false;
    }

    /** canReportPendingFormatUpdate: the pending format belongs to the active session. */
    public boolean a(d_2 pendingFormat) {
        return pendingFormat != null && pendingFormat.f.equals(c.getActiveSessionId());
    }

    /** maybeUpdateTimelineMetrics: stream type, playback type and duration of the session's item. */
    public void c(P_2 timeline, r_2 mediaPeriodId) {
        PlaybackMetrics.Builder builder = k;
        if (builder == null || mediaPeriodId == null) {
            return;
        }
        int windowIndex = timeline.indexOfUid(mediaPeriodId.a);
        if (windowIndex == -1) {
            return;
        }
        O_2 window = timeline.m(windowIndex, new O_2(), 0);
        builder.setStreamType(PlaybackMetrics.STREAM_TYPE_PROGRESSIVE);
        builder.setPlaybackType(PlaybackMetrics.PLAYBACK_TYPE_VOD);
        if (window.durationMs != -9223372036854775807L) {
            builder.setMediaDurationMillis(window.durationMs);
        }
        B_3 = true;
    }

    /** Reports a change of the current format of one platform track type (0 audio, 1 video, 2 text). */
    public void e(int trackType, long realtimeMs, p_2 format) {
        TrackChangeEvent.Builder builder = new TrackChangeEvent.Builder(trackType)
                .setTimeSinceCreatedMillis(realtimeMs - e);
        if (format != null) {
            builder.setTrackState(TrackChangeEvent.TRACK_STATE_ON);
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
            if (format.v != -1) {
                builder.setHeight(format.v);
            }
        } else {
            builder.setTrackState(TrackChangeEvent.TRACK_STATE_OFF);
        }
        B_3 = true;
        b.execute(new D.v_2(this, builder.build(), 19));
    }

    @Override
    public void onPlayerError(F_2 error) {
        o = error;
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        if (reason == 1) {
            v = true;
        }
        l = reason;
    }
}
