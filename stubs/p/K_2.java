package p;

// Stand-in for Media3's Player.PositionInfo: where playback was or is after a discontinuity.
public final class K_2 {
    public final int windowIndex;
    public final x_2 mediaItem;
    public final long positionMs;

    public K_2(int windowIndex, x_2 mediaItem, long positionMs) {
        this.windowIndex = windowIndex;
        this.mediaItem = mediaItem;
        this.positionMs = positionMs;
    }
}
