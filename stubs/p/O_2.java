package p;

// Stand-in for Media3's Timeline.Window: c is the window's media item; durationMs is
// -9223372036854775807 (C.TIME_UNSET) until the stream length is known.
public final class O_2 {
    public x_2 c;
    public long durationMs = -9223372036854775807L;

    public O_2 set(x_2 mediaItem, long durationMs) {
        this.c = mediaItem;
        this.durationMs = durationMs;
        return this;
    }
}
