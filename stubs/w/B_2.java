package w;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Surface;

import audio.AudioSessionHolder;
import bandwidth.BandwidthSample;
import common.HandlerWrapper;
import engine.AudioSessionTask;
import engine.NoisyManager;
import engine.PlaybackLoop;
import engine.PlayerImpl;
import engine.ShuffleOrder;
import engine.VideoSurfaceListener;
import p.G_2;
import p.J_2;
import p.K_2;
import p.O_2;
import p.P_2;
import p.W_2;
import p.X_2;
import p.c_2;
import selection.Params;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for Media3's ExoPlayerImpl: the application-thread side of the player. It keeps the
// playlist (p_3), the playback info j0 (state, play-when-ready, position, speed, tracks, error),
// masks its own changes until the playback thread (l) has applied them (H counts the pending
// ones), and tells its listeners (m) what changed. Analytics go through an analytics collector
// with the platform media-metrics listener; the bandwidth meter observes the data source.
public final class B_2 extends PlayerImpl implements PlaybackLoop.Listener {
    public final Context context;
    public final Looper applicationLooper;
    public final Handler applicationHandler;
    public final s.m_2 m;
    public final PlaybackLoop l;
    public final NoisyManager A;
    public final x.d_2 analyticsCollector;
    public final x.i_2 metricsListener;
    public final BandwidthSample bandwidthMeter;
    public final VideoSurfaceListener componentListener;
    public final AudioSessionHolder audioSession;
    public final boolean q;
    public final ArrayList p_3 = new ArrayList();
    public ShuffleOrder O = new ShuffleOrder(0);
    public int H;
    public boolean G;
    public Z_2 j0 = Z_2.createDummy();
    public c_2 a0 = c_2.DEFAULT;
    public boolean g0;
    private Params trackParams = Params.DEFAULT;

    public B_2(o_2 builder) {
        this.context = builder.context;
        this.applicationLooper = builder.looper;
        this.applicationHandler = new Handler(applicationLooper);
        this.q = builder.useLazyPreparation;
        this.m = new s.m_2(applicationLooper, (listener, flags) -> ((J_2) listener).onEvents(this, flags));
        k_2 loadControl = (k_2) builder.f.get();
        this.bandwidthMeter = new BandwidthSample(context);
        this.componentListener = new VideoSurfaceListener(this);
        this.A = new NoisyManager(context, applicationHandler, componentListener);
        this.analyticsCollector = new x.d_2();
        analyticsCollector.setPlayer(this, applicationLooper);
        this.l = new PlaybackLoop(this, applicationHandler, this, loadControl, bandwidthMeter, analyticsCollector);
        m.a(analyticsCollector);
        this.metricsListener = x.i_2.create(context);
        if (metricsListener != null) {
            analyticsCollector.addListener(metricsListener);
        }
        // The audio session id comes from the AudioManager off the application thread.
        this.audioSession = new AudioSessionHolder(new HandlerWrapper(applicationHandler));
        ExecutorService background = Executors.newSingleThreadExecutor();
        background.execute(new app.player2.MessageTask(14, new AudioSessionTask(context, audioSession)));
        background.shutdown();
    }

    /** verifyApplicationThread. */
    public void a0() {
        if (Looper.myLooper() != applicationLooper) {
            throw new IllegalStateException("Player is accessed on the wrong thread. Current thread: '"
                    + Thread.currentThread().getName() + "', expected thread: '" + applicationLooper.getThread().getName() + "'");
        }
    }

    /** sendRendererMessage: sent to each renderer of the track type; there are none here. */
    public void P(int trackType, int messageType, Object payload) {
        // No decoding, no rendering: no renderer takes audio attributes or a surface.
    }

    /** getPlaybackParameters. */
    public G_2 C() {
        a0();
        return j0.o;
    }

    /** setPlaybackParameters. */
    public void R(G_2 parameters) {
        a0();
        if (parameters.equals(j0.o)) {
            return;
        }
        H++;
        l.k.a(PlaybackLoop.MSG_SET_PLAYBACK_PARAMETERS, parameters).b();
        Y(j0.withParameters(parameters), 1, false, 5, -9223372036854775807L, -1, false);
    }

    /** removeMediaSourceHolders(0, count). */
    public void N(int count) {
        for (int i = 0; i < count; i++) {
            p_3.remove(0);
        }
        O = O.a(p_3.size());
    }

    /** getCurrentWindowIndexInternal. */
    public int z(Z_2 info) {
        return info.a.p() ? 0 : info.windowIndex;
    }

    /** getCurrentPosition, in ms. */
    public long v() {
        a0();
        return positionMs(j0);
    }

    public long getDuration() {
        a0();
        if (j0.a.p()) {
            return -9223372036854775807L;
        }
        return j0.a.m(u(), new O_2(), 0).durationMs;
    }

    public long getBufferedPosition() {
        a0();
        return Math.max(j0.bufferedPositionMs, positionMs(j0));
    }

    /** getCurrentPositionUsInternal. */
    public long w(Z_2 info) {
        return positionMs(info) * 1000;
    }

    private long positionMs(Z_2 info) {
        long position = info.positionMs;
        if (info.e == 3 && info.l && info.n == 0) {
            long elapsed = SystemClock.elapsedRealtime() - info.updateTimeMs;
            position += (long) (elapsed * info.o.a);
            position = Math.min(position, info.bufferedPositionMs);
        }
        return position;
    }

    /**
     * getPeriodPositionUsOrMaskWindowPosition: the uid of the window to play and where (ms). An
     * empty timeline gives a null uid.
     */
    public Pair<Object, Long> J(P_2 timeline, int windowIndex, long positionMs) {
        long position = positionMs == -9223372036854775807L ? 0 : positionMs;
        if (timeline.p()) {
            return Pair.create(null, position);
        }
        int index = windowIndex == -1 || windowIndex >= timeline.getWindowCount() ? 0 : windowIndex;
        return Pair.create(timeline.getUidOfWindow(index), position);
    }

    /** maskTimelineAndPosition. */
    public Z_2 I(Z_2 info, P_2 timeline, Pair<Object, Long> periodPosition) {
        Object uid = periodPosition.first;
        if (uid == null) {
            return info.withTimeline(timeline, null, 0, periodPosition.second);
        }
        int index = timeline.indexOfUid(uid);
        return info.withTimeline(timeline, new D.r_2(uid, -1), index, periodPosition.second);
    }

    /** maskPlaybackState. */
    public static Z_2 H(Z_2 info, int playbackState) {
        return info.withState(playbackState);
    }

    /**
     * updatePlaybackInfo: makes the new info current and tells the listeners what changed, in
     * Media3's order: timeline, position discontinuity, tracks, state, play-when-ready, error,
     * parameters.
     */
    public void Y(Z_2 info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason,
            long discontinuityWindowStartPositionUs, int ignored, boolean repeatCurrentMediaItem) {
        Z_2 old = j0;
        j0 = info;
        if (old.a != info.a) {
            m.queueEvent(0, new B.A_2(21, info.a));
        }
        if (positionDiscontinuity) {
            K_2 oldPosition = positionInfo(old, discontinuityWindowStartPositionUs == -9223372036854775807L
                    ? positionMs(old) : discontinuityWindowStartPositionUs / 1000);
            K_2 newPosition = positionInfo(info, info.positionMs);
            m.queueEvent(11, new B.A_2(17, new Object[] {discontinuityReason, oldPosition, newPosition}));
        }
        if (!Objects.equals(old.tracks, info.tracks)) {
            m.queueEvent(2, new B.A_2(19, y()));
        }
        if (old.e != info.e) {
            m.queueEvent(4, new B.A_2(14, info.e));
        }
        if (old.l != info.l) {
            m.queueEvent(5, new B.A_2(15, info.l));
        }
        if (old.f != info.f && info.f != null) {
            m.queueEvent(10, new B.A_2(16, info.f));
        }
        if (!old.o.equals(info.o)) {
            m.queueEvent(12, new B.A_2(18, info.o));
        }
        m.b();
    }

    private K_2 positionInfo(Z_2 info, long positionMs) {
        if (info.a.p()) {
            return new K_2(0, null, positionMs);
        }
        int index = Math.min(info.windowIndex, info.a.getWindowCount() - 1);
        return new K_2(index, info.a.m(index, new O_2(), 0).c, positionMs);
    }

    @Override
    public void onPlaybackInfo(Z_2 info, int operationAcks, boolean positionDiscontinuity) {
        if (g0) {
            return;
        }
        H = Math.max(0, H - operationAcks);
        if (H > 0) {
            // Newer changes of the application are still on their way; they win.
            return;
        }
        Y(info, 1, positionDiscontinuity, 2, -9223372036854775807L, -1, false);
    }

    /** The video renderer's first frame (Media3's ComponentListener.onRenderedFirstFrame). */
    @Override
    public void onRenderedFirstFrame() {
        m.c(26, new B.A_2(22, null));
    }

    /** prepare. */
    public void L() {
        a0();
        if (j0.e != 1) {
            return;
        }
        Z_2 info = j0.withError(null).withState(j0.a.p() ? 4 : 2);
        H++;
        l.k.obtainMessage(PlaybackLoop.MSG_PREPARE).b();
        Y(info, 1, false, 5, -9223372036854775807L, -1, false);
    }

    public void stop() {
        a0();
        H++;
        l.k.obtainMessage(PlaybackLoop.MSG_STOP).b();
        Y(j0.withState(1), 1, false, 5, -9223372036854775807L, -1, false);
    }

    /** updatePlayWhenReady. */
    public void X(int reason, boolean playWhenReady) {
        if (j0.l == playWhenReady && j0.m == reason) {
            return;
        }
        H++;
        android.os.Message message = l.k.a.obtainMessage(PlaybackLoop.MSG_SET_PLAY_WHEN_READY, playWhenReady ? 1 : 0, reason);
        s.u_2 systemMessage = s.v_2.b();
        systemMessage.a = message;
        systemMessage.b();
        // From the position estimated now: a pause keeps it, a resume does not add the paused time.
        Z_2 info = j0.withPosition(positionMs(j0), j0.bufferedPositionMs, SystemClock.elapsedRealtime());
        Y(info.withPlayWhenReady(playWhenReady, reason, 0), 1, false, 5, -9223372036854775807L, -1, false);
    }

    @Override
    public void updatePlayWhenReady(int reason, boolean playWhenReady) {
        X(reason, playWhenReady);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        a0();
        X(1, playWhenReady);
    }

    @Override
    public boolean B() {
        a0();
        return j0.l;
    }

    @Override
    public int D() {
        a0();
        return j0.e;
    }

    @Override
    public int u() {
        a0();
        return Math.max(0, j0.windowIndex);
    }

    @Override
    public P_2 x() {
        a0();
        return j0.a;
    }

    /** getCurrentTracks: the playing item's tracks, less the types the track parameters disable. */
    public X_2 y() {
        a0();
        if (trackParams.disabledTrackTypes.isEmpty()) {
            return j0.tracks;
        }
        List<W_2> groups = new ArrayList<>();
        for (W_2 group : j0.tracks.a) {
            boolean disabled = trackParams.disabledTrackTypes.contains(group.b.type);
            groups.add(disabled ? new W_2(group.b, new boolean[group.a]) : group);
        }
        return new X_2(groups);
    }

    @Override
    public int getPlaybackSuppressionReason() {
        a0();
        return j0.n;
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs, int seekCommand, boolean isRepeatingCurrentItem) {
        a0();
        if (mediaItemIndex < 0) {
            throw new IllegalArgumentException("index " + mediaItemIndex);
        }
        P_2 timeline = j0.a;
        if (!timeline.p() && mediaItemIndex >= timeline.getWindowCount()) {
            throw new A1.y_2();
        }
        long position = Math.max(0, positionMs);
        H++;
        Z_2 masked;
        if (timeline.p()) {
            masked = j0.withPosition(position, position, SystemClock.elapsedRealtime());
        } else {
            D.r_2 periodId = mediaItemIndex == j0.windowIndex ? j0.b : new D.r_2(timeline.getUidOfWindow(mediaItemIndex), -1);
            masked = j0.withTimeline(timeline, periodId, mediaItemIndex, position);
            if (mediaItemIndex == j0.windowIndex) {
                masked = masked.withTracks(j0.tracks);
            }
            if (masked.e == 3 || masked.e == 4) {
                masked = masked.withState(2);
            }
        }
        l.k.a(PlaybackLoop.MSG_SEEK_TO, new long[] {mediaItemIndex, position}).b();
        Y(masked, 1, true, 1, w(j0), -1, false);
    }

    @Override
    public boolean isCommandAvailableInternal(int command) {
        // Every Player command (1..35) while the player is alive.
        return !g0 && command >= 1 && command <= 35;
    }

    @Override
    public Params getTrackParams() {
        a0();
        return trackParams;
    }

    @Override
    public void setTrackParams(Params parameters) {
        a0();
        if (parameters.equals(trackParams)) {
            return;
        }
        X_2 before = y();
        trackParams = parameters;
        X_2 after = y();
        if (!before.equals(after)) {
            m.c(2, new B.A_2(19, after));
        }
    }

    @Override
    public void setVideoOutput(Surface surface) {
        a0();
        P(2, 1, surface);
    }

    @Override
    public void addListener(J_2 listener) {
        m.a(listener);
    }

    @Override
    public void removeListener(J_2 listener) {
        m.remove(listener);
    }

    @Override
    public void release() {
        a0();
        if (g0) {
            return;
        }
        A.b(false);
        l.k.obtainMessage(PlaybackLoop.MSG_RELEASE).b();
        analyticsCollector.release();
        m.release();
        bandwidthMeter.release();
        g0 = true;
        j0 = j0.withState(1);
    }
}
