package y;

// Stand-in for Media3's AudioSink.WriteException: d is the AudioTrack write error code.
public class m_2 extends Exception {
    public final int d;

    public m_2(int errorCode) {
        super("AudioTrack write failed: " + errorCode);
        this.d = errorCode;
    }
}
