package androidx.media3.common;

import java.util.Objects;

// Stand-in for Media3's Format: drmInitData is null for clear media, height is -1 when unknown or
// not video.
public final class Format {

    public final String id;
    public final String containerMimeType;
    public final String sampleMimeType;
    public final int trackType;
    public final DrmInitData drmInitData;
    public final int width;
    public final int height;

    public Format(String id, String containerMimeType, String sampleMimeType, int trackType, DrmInitData drmInitData, int width, int height) {
        this.id = id;
        this.containerMimeType = containerMimeType;
        this.sampleMimeType = sampleMimeType;
        this.trackType = trackType;
        this.drmInitData = drmInitData;
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Format)) {
            return false;
        }
        Format that = (Format) other;
        return trackType == that.trackType && width == that.width && height == that.height
                && Objects.equals(id, that.id) && Objects.equals(containerMimeType, that.containerMimeType)
                && Objects.equals(sampleMimeType, that.sampleMimeType) && Objects.equals(drmInitData, that.drmInitData);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, containerMimeType, sampleMimeType, trackType, width, height);
    }
}
