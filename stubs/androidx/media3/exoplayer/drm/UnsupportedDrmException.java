package androidx.media3.exoplayer.drm;

// Stand-in for Media3's UnsupportedDrmException.
public class UnsupportedDrmException extends Exception {
}
