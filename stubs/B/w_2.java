package B;

// Stand-in for Media3's MediaCodecDecoderException: g is the codec's diagnostic info.
public class w_2 extends Exception {
    public final String g;

    public w_2(Throwable cause, String diagnosticInfo) {
        super("Decoder failed", cause);
        this.g = diagnosticInfo;
    }
}
