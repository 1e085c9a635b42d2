package androidx.media3.exoplayer.mediacodec;

// Stand-in for Media3's MediaCodecInfo: a decoder's name, the MIME type it decodes and whether it
// is a secure decoder.
public final class MediaCodecInfo {
    public final String name;
    public final String mimeType;
    public final boolean secure;

    public MediaCodecInfo(String name, String mimeType, boolean secure) {
        this.name = name;
        this.mimeType = mimeType;
        this.secure = secure;
    }
}
