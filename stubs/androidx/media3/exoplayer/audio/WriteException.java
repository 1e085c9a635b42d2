package androidx.media3.exoplayer.audio;

// Stand-in for Media3's AudioSink.WriteException: d is the AudioTrack write error code.
public class WriteException extends Exception {
    public final int errorCode;

    public WriteException(int errorCode) {
        super("AudioTrack write failed: " + errorCode);
        this.errorCode = errorCode;
    }
}
