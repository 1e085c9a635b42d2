package androidx.media3.common;

// Stand-in for Media3's MediaMetadata; B is the empty instance (the only one the app uses).
public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new MediaMetadata();

    private MediaMetadata() {
    }
}
