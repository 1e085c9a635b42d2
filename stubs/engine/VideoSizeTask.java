package engine;

import androidx.media3.exoplayer.AudioBecomingNoisyManager;
import androidx.media3.exoplayer.ComponentListener;

// Stand-in for the task Media3's AudioBecomingNoisyManager posts when the audio output is about to
// become noisy (headphones unplugged); MessageTask kind 13 runs it.
public final class VideoSizeTask {
    public final ComponentListener listener;
    public final AudioBecomingNoisyManager receiver;

    public VideoSizeTask(ComponentListener listener, AudioBecomingNoisyManager receiver) {
        this.listener = listener;
        this.receiver = receiver;
    }
}
