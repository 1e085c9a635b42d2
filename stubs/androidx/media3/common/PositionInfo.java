package androidx.media3.common;

// Stand-in for Media3's Player.PositionInfo: where playback was or is after a discontinuity.
public final class PositionInfo {
    public final int windowIndex;
    public final MediaItem mediaItem;
    public final long positionMs;

    public PositionInfo(int windowIndex, MediaItem mediaItem, long positionMs) {
        this.windowIndex = windowIndex;
        this.mediaItem = mediaItem;
        this.positionMs = positionMs;
    }
}
