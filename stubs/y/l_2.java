package y;

// Stand-in for Media3's AudioSink.InitializationException: d is the AudioTrack state.
public class l_2 extends Exception {
    public final int d;

    public l_2(int audioTrackState, String message) {
        super(message);
        this.d = audioTrackState;
    }
}
