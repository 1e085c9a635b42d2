package pipeline;

// Stand-in for the video frame pipeline's count of frames still on their way (MessageTask kind 2
// counts one down).
public final class CounterHolder {
    public int pendingCount;

    public void frameQueued() {
        pendingCount++;
    }
}
