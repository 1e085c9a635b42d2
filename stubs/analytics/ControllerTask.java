package analytics;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.SparseArray;

import D.o_2;
import D.r_2;
import app.player.PlaybackMetricsReporter;
import app.player2.MessageTask;
import p.F_2;
import p.G_2;
import p.K_2;
import p.P_2;
import p.X_2;
import s.j_2;
import s.m_2;
import x.a_2;

// Stand-in for Media3's DefaultAnalyticsCollector: hears the player and its media sources and
// hands each event, stamped with an event time, to the analytics listeners. e keeps the last
// event time per event flag for the batch's iteration-finished step (PlaybackMetricsReporter's
// b()); release() posts MessageTask kind 16.
public abstract class ControllerTask implements p.J_2, D.y_2 {
    public final SparseArray e = new SparseArray();
    public m_2 listeners;
    private w.B_2 player;
    private Handler handler;

    public final void setPlayer(w.B_2 player, Looper looper) {
        if (this.player != null) {
            throw new IllegalStateException("player already set");
        }
        this.player = player;
        this.handler = new Handler(looper);
        this.listeners = new m_2(looper, new PlaybackMetricsReporter((Object) this, (Object) player));
    }

    public final void addListener(Listener listener) {
        if (listeners == null) {
            throw new IllegalStateException("setPlayer first");
        }
        listeners.a(listener);
    }

    /** generateCurrentPlayerMediaPeriodEventTime. */
    public final a_2 currentEventTime() {
        w.Z_2 info = player.j0;
        return new a_2(SystemClock.elapsedRealtime(), info.a, info.a.p() ? 0 : info.windowIndex,
                info.a.p() ? null : info.b, info.positionMs);
    }

    private a_2 mediaPeriodEventTime(int windowIndex, r_2 mediaPeriodId) {
        w.Z_2 info = player.j0;
        return new a_2(SystemClock.elapsedRealtime(), info.a, windowIndex, mediaPeriodId, info.positionMs);
    }

    public final void sendEvent(a_2 eventTime, int eventFlag, j_2 event) {
        e.put(eventFlag, eventTime);
        listeners.c(eventFlag, event);
    }

    public final void release() {
        handler.post(new MessageTask(16, this));
    }

    @Override
    public final void o(int windowIndex, r_2 mediaPeriodId, o_2 mediaLoadData) {
        a_2 eventTime = mediaPeriodEventTime(windowIndex, mediaPeriodId);
        sendEvent(eventTime, 1004, new PlaybackMetricsReporter((Object) eventTime, (Object) mediaLoadData));
    }

    @Override
    public final void onTimelineChanged(P_2 timeline) {
        sendEvent(currentEventTime(), 0, new ListenerEvent(0, timeline));
    }

    @Override
    public final void onTracksChanged(X_2 tracks) {
        sendEvent(currentEventTime(), 2, new ListenerEvent(2, tracks));
    }

    @Override
    public final void r(int playbackState) {
        sendEvent(currentEventTime(), 4, new ListenerEvent(4, playbackState));
    }

    @Override
    public final void G(boolean playWhenReady) {
        sendEvent(currentEventTime(), 5, new ListenerEvent(5, playWhenReady));
    }

    @Override
    public final void E(F_2 error) {
        sendEvent(currentEventTime(), 10, new ListenerEvent(10, error));
    }

    @Override
    public final void e(int reason, K_2 oldPosition, K_2 newPosition) {
        sendEvent(currentEventTime(), 11, new ListenerEvent(11, reason));
    }

    @Override
    public final void d(G_2 playbackParameters) {
        sendEvent(currentEventTime(), 12, new ListenerEvent(12, playbackParameters));
    }

    // Stand-in for Media3's AnalyticsListener: the events a listener may care about; each has a
    // default so a listener takes only its own.
    public interface Listener {
        default void onPlayerError(F_2 error) {
        }

        default void onPositionDiscontinuity(int reason) {
        }

        default void onPlayerReleased() {
        }

        default void onOtherEvent(int kind, Object value) {
        }
    }
}
