package androidx.media3.exoplayer.audio;

// Stand-in for Media3's AudioSink.WriteException: the error code is the AudioTrack write error.
public class WriteException extends Exception {
    public final int errorCode;

    public WriteException(int errorCode) {
        super("AudioTrack write failed: " + errorCode);
        this.errorCode = errorCode;
    }
}
