package androidx.media3.extractor;

// Stand-in for Media3's DefaultExtractorsFactory. It only names the container from the first
// bytes of a stream: an ISO box "ftyp" at offset 4 is MP4, 0x47 sync bytes every 188 are MPEG-TS,
// 1A 45 DF A3 is Matroska/WebM; otherwise the declared MIME type stands.
public final class DefaultExtractorsFactory {
    public String containerMimeType(byte[] head, int length, String declaredMimeType) {
        if (length >= 8 && head[4] == 'f' && head[5] == 't' && head[6] == 'y' && head[7] == 'p') {
            return "video/mp4";
        }
        if (length >= 4 && (head[0] & 0xFF) == 0x1A && (head[1] & 0xFF) == 0x45 && (head[2] & 0xFF) == 0xDF && (head[3] & 0xFF) == 0xA3) {
            return "video/webm";
        }
        if (length > 188 && head[0] == 0x47 && head[188] == 0x47) {
            return "video/mp2t";
        }
        return declaredMimeType;
    }
}
