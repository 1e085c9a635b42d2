package engine;

// Stand-in for the task Media3's AudioBecomingNoisyManager posts when the audio output is about to
// become noisy (headphones unplugged); MessageTask kind 13 runs it.
public final class VideoSizeTask {
    public final VideoSurfaceListener listener;
    public final NoisyManager receiver;

    public VideoSizeTask(VideoSurfaceListener listener, NoisyManager receiver) {
        this.listener = listener;
        this.receiver = receiver;
    }
}
