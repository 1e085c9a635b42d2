package androidx.media3.exoplayer.mediacodec;

// Stand-in for Media3's decoder-initialization error with a platform error code.
public class DecoderInitializationException extends Exception {
    public final int errorCode;

    public DecoderInitializationException(String message, int errorCode) {
        super(message);
        this.errorCode = errorCode;
    }
}
