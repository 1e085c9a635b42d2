package androidx.media3.exoplayer.audio;

// Stand-in for Media3's AudioSink.InitializationException.
public class InitializationException extends Exception {
    public final int audioTrackState;

    public InitializationException(int audioTrackState, String message) {
        super(message);
        this.audioTrackState = audioTrackState;
    }
}
