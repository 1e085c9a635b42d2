package androidx.media3.exoplayer.drm;

// Stand-in for Media3's KeysExpiredException.
public class KeysExpiredException extends Exception {
}
