package p;

import java.util.Objects;

// Stand-in for Media3's Format: r is the DRM init data (null for clear media), v the video height
// (-1 when unknown or not video).
public final class p_2 {

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int trackType;
    public final k_2 r;
    public final int width;
    public final int v;

    public p_2(String id, String containerMimeType, String sampleMimeType, int trackType, k_2 drmInitData, int width, int height) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.trackType = trackType;
        this.r = drmInitData;
        this.width = width;
        this.v = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof p_2)) {
            return false;
        }
        p_2 that = (p_2) other;
        return trackType == that.trackType && width == that.width && v == that.v
                && Objects.equals(id, that.id) && Objects.equals(containerMimeType, that.containerMimeType)
                && Objects.equals(sampleMimeType, that.sampleMimeType) && Objects.equals(r, that.r);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, containerMimeType, sampleMimeType, trackType, width, v);
    }
}
