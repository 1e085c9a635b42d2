package androidx.media3.common;

// Stand-in for Media3's MediaMetadata; EMPTY is the only instance the app uses.
public final class MediaMetadata {
    public static final MediaMetadata EMPTY = new MediaMetadata();

    private MediaMetadata() {
    }
}
