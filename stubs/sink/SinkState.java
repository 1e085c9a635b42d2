package sink;

// Stand-in for the audio sink's playback-statistics state: stale once enough time went by that its
// numbers must be collected afresh.
public final class SinkState {
    public boolean stale;
}
