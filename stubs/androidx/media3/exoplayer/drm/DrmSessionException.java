package androidx.media3.exoplayer.drm;

import java.io.IOException;

// Stand-in for Media3's DrmSession.DrmSessionException.
public class DrmSessionException extends IOException {
}
