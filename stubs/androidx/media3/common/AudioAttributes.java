package androidx.media3.common;

// Stand-in for Media3's AudioAttributes; only the content type is kept (3 = movie, as the app
// passes it; 0 = unknown).
public final class AudioAttributes {
    public static final AudioAttributes DEFAULT = new AudioAttributes(0);

    public final int contentType;

    public AudioAttributes(int contentType) {
        this.contentType = contentType;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AudioAttributes && ((AudioAttributes) other).contentType == contentType;
    }

    @Override
    public int hashCode() {
        return contentType;
    }
}
