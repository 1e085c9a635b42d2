package x;

import D.r_2;
import p.P_2;

// Stand-in for Media3's AnalyticsListener.EventTime: a the elapsed realtime of the event, b the
// timeline, c the window index and d the period it is about (null when none).
public final class a_2 {
    public final long a;
    public final P_2 b;
    public final int c;
    public final r_2 d;
    public final long positionMs;

    public a_2(long realtimeMs, P_2 timeline, int windowIndex, r_2 mediaPeriodId, long positionMs) {
        this.a = realtimeMs;
        this.b = timeline;
        this.c = windowIndex;
        this.d = mediaPeriodId;
        this.positionMs = positionMs;
    }
}
