package androidx.media3.common;

// Stand-in for Media3's MediaItem.LiveConfiguration; the app's episodes are not live and nothing
// reads a live target, so it holds none.
public final class LiveConfiguration {
}
