package app.player2;

// Stand-in for Media3's MediaCodecInfo: a decoder's name, the MIME type it decodes and whether it
// is a secure decoder.
public final class CodecInfo {
    public final String name;
    public final String mimeType;
    public final boolean secure;

    public CodecInfo(String name, String mimeType, boolean secure) {
        this.name = name;
        this.mimeType = mimeType;
        this.secure = secure;
    }
}
