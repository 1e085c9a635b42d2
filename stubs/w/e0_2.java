package w;

import engine.ShuffleOrder;
import p.O_2;
import p.P_2;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Media3's PlaylistTimeline: one window per playlist entry; d is the window count.
// Durations stay unknown until the stream length is known.
public final class e0_2 extends P_2 {
    public final int d;
    private final List<A_2> holders;
    private final ShuffleOrder shuffleOrder;
    private final long[] durationsMs;

    public e0_2(List holders, ShuffleOrder shuffleOrder) {
        this.holders = new ArrayList<>((List<A_2>) holders);
        this.shuffleOrder = shuffleOrder;
        this.d = this.holders.size();
        this.durationsMs = new long[d];
        java.util.Arrays.fill(durationsMs, -9223372036854775807L);
    }

    /** A copy with the duration of one window set. */
    public e0_2 withDuration(int windowIndex, long durationMs) {
        e0_2 copy = new e0_2(holders, shuffleOrder);
        System.arraycopy(durationsMs, 0, copy.durationsMs, 0, d);
        copy.durationsMs[windowIndex] = durationMs;
        return copy;
    }

    /** getFirstWindowIndex. */
    public int a(boolean shuffleModeEnabled) {
        if (d == 0) {
            return -1;
        }
        return shuffleModeEnabled ? shuffleOrder.getFirstIndex() : 0;
    }

    @Override
    public int getWindowCount() {
        return d;
    }

    @Override
    public O_2 m(int windowIndex, O_2 window, long defaultPositionProjectionUs) {
        A_2 holder = holders.get(windowIndex);
        return window.set(holder.mediaSource.getMediaItem(), durationsMs[windowIndex]);
    }

    @Override
    public Object getUidOfWindow(int windowIndex) {
        return holders.get(windowIndex).uid;
    }
}
