package androidx.media3.common;

// Stand-in for Media3's Timeline.Window: durationMs is -9223372036854775807 (C.TIME_UNSET) until
// the stream length is known.
public final class TimelineWindow {
    public MediaItem mediaItem;
    public long durationMs = -9223372036854775807L;

    public TimelineWindow set(MediaItem mediaItem, long durationMs) {
        this.mediaItem = mediaItem;
        this.durationMs = durationMs;
        return this;
    }
}
