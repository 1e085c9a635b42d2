package androidx.media3.common;

// Stand-in for Media3's IllegalSeekPositionException: a window index outside the timeline.
public final class IllegalSeekPositionException extends IllegalStateException {
    /**
     * Unlike Media3's, it keeps no timeline, index or position.
     */
    public IllegalSeekPositionException() {
        super("Illegal seek position");
    }
}
