package w;

import D.r_2;
import p.F_2;
import p.G_2;
import p.P_2;
import p.X_2;

// Stand-in for Media3's PlaybackInfo, an immutable snapshot of the playback: a timeline, b the
// playing period (null before a playlist), e the state (1 idle, 2 buffering, 3 ready, 4 ended),
// f the error, l play-when-ready (m its change reason), n the suppression reason, o the playback
// parameters. positionMs is valid at updateTimeMs (elapsed realtime).
public final class Z_2 {
    public final P_2 a;
    public final r_2 b;
    public final int windowIndex;
    public final int e;
    public final F_2 f;
    public final boolean l;
    public final int m;
    public final int n;
    public final G_2 o;
    public final X_2 tracks;
    public final long positionMs;
    public final long bufferedPositionMs;
    public final long updateTimeMs;

    public Z_2(P_2 timeline, r_2 periodId, int windowIndex, int playbackState, F_2 error, boolean playWhenReady,
            int playWhenReadyChangeReason, int suppressionReason, G_2 parameters, X_2 tracks, long positionMs,
            long bufferedPositionMs, long updateTimeMs) {
        this.a = timeline;
        this.b = periodId != null ? periodId : PLACEHOLDER_PERIOD_ID;
        this.windowIndex = windowIndex;
        this.e = playbackState;
        this.f = error;
        this.l = playWhenReady;
        this.m = playWhenReadyChangeReason;
        this.n = suppressionReason;
        this.o = parameters;
        this.tracks = tracks;
        this.positionMs = positionMs;
        this.bufferedPositionMs = bufferedPositionMs;
        this.updateTimeMs = updateTimeMs;
    }

    /** The period of an empty playlist. */
    public static final r_2 PLACEHOLDER_PERIOD_ID = new r_2(new Object(), -1);

    public static Z_2 createDummy() {
        return new Z_2(P_2.EMPTY, PLACEHOLDER_PERIOD_ID, 0, 1, null, false, 1, 0, G_2.DEFAULT, X_2.EMPTY, 0, 0,
                android.os.SystemClock.elapsedRealtime());
    }

    public Z_2 withState(int state) {
        return new Z_2(a, b, windowIndex, state, f, l, m, n, o, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    public Z_2 withError(F_2 error) {
        return new Z_2(a, b, windowIndex, e, error, l, m, n, o, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    public Z_2 withTimeline(P_2 timeline, r_2 periodId, int windowIndex, long positionMs) {
        return new Z_2(timeline, periodId, windowIndex, e, f, l, m, n, o,
                periodId != null && periodId.equals(b) ? tracks : X_2.EMPTY, positionMs, positionMs,
                android.os.SystemClock.elapsedRealtime());
    }

    public Z_2 withPlayWhenReady(boolean playWhenReady, int reason, int suppressionReason) {
        return new Z_2(a, b, windowIndex, e, f, playWhenReady, reason, suppressionReason, o, tracks, positionMs,
                bufferedPositionMs, updateTimeMs);
    }

    public Z_2 withParameters(G_2 parameters) {
        return new Z_2(a, b, windowIndex, e, f, l, m, n, parameters, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    public Z_2 withPosition(long positionMs, long bufferedPositionMs, long updateTimeMs) {
        return new Z_2(a, b, windowIndex, e, f, l, m, n, o, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }

    public Z_2 withTracks(X_2 tracks) {
        return new Z_2(a, b, windowIndex, e, f, l, m, n, o, tracks, positionMs, bufferedPositionMs, updateTimeMs);
    }
}
