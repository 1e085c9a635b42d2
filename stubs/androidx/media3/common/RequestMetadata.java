package androidx.media3.common;

// Stand-in for Media3's MediaItem.RequestMetadata; EMPTY is the only instance the app uses.
public final class RequestMetadata {
    public static final RequestMetadata EMPTY = new RequestMetadata();

    private RequestMetadata() {
    }
}
