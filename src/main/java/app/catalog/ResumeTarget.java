package app.catalog;

/**
 * Where a series' playback starts when its detail opens: the episode index and the position in it
 * (ms). PlaybackResultHandler derives it from the watch record.
 */
public final class ResumeTarget {
    public final int index;
    /**
     * Milliseconds from the start of that episode.
     */
    public final long position;

    public ResumeTarget(int index, long position) {
        this.index = index;
        this.position = position;
    }
}
