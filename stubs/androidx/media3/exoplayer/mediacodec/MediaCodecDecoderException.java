package androidx.media3.exoplayer.mediacodec;

// Stand-in for Media3's MediaCodecDecoderException: carries the codec's diagnostic info.
public class MediaCodecDecoderException extends Exception {
    public final String diagnosticInfo;

    public MediaCodecDecoderException(Throwable cause, String diagnosticInfo) {
        super("Decoder failed", cause);
        this.diagnosticInfo = diagnosticInfo;
    }
}
