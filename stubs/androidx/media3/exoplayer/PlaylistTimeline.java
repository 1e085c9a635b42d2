package androidx.media3.exoplayer;

import androidx.media3.common.Timeline;
import androidx.media3.common.TimelineWindow;
import androidx.media3.exoplayer.source.DefaultShuffleOrder;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Media3's PlaylistTimeline: one window per playlist entry.
// Durations stay unknown until the stream length is known.
public final class PlaylistTimeline extends Timeline {
    public final int windowCount;
    private final List<MediaSourceHolderSnapshot> holders;
    private final DefaultShuffleOrder shuffleOrder;
    private final long[] durationsMs;

    public PlaylistTimeline(List holders, DefaultShuffleOrder shuffleOrder) {
        this.holders = new ArrayList<>((List<MediaSourceHolderSnapshot>) holders);
        this.shuffleOrder = shuffleOrder;
        this.windowCount = this.holders.size();
        this.durationsMs = new long[windowCount];
        java.util.Arrays.fill(durationsMs, -9223372036854775807L);
    }

    /** A copy with the duration of one window set. */
    public PlaylistTimeline withDuration(int windowIndex, long durationMs) {
        PlaylistTimeline copy = new PlaylistTimeline(holders, shuffleOrder);
        System.arraycopy(durationsMs, 0, copy.durationsMs, 0, windowCount);
        copy.durationsMs[windowIndex] = durationMs;
        return copy;
    }

    public int getFirstWindowIndex(boolean shuffleModeEnabled) {
        if (windowCount == 0) {
            return -1;
        }
        return shuffleModeEnabled ? shuffleOrder.getFirstIndex() : 0;
    }

    @Override
    public int getWindowCount() {
        return windowCount;
    }

    @Override
    public TimelineWindow getWindow(int windowIndex, TimelineWindow window, long defaultPositionProjectionUs) {
        MediaSourceHolderSnapshot holder = holders.get(windowIndex);
        return window.set(holder.mediaSource.getMediaItem(), durationsMs[windowIndex]);
    }

    @Override
    public Object getUidOfWindow(int windowIndex) {
        return holders.get(windowIndex).uid;
    }
}
