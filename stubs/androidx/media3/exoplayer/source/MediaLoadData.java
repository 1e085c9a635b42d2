package androidx.media3.exoplayer.source;

import androidx.media3.common.Format;

// Stand-in for Media3's MediaLoadData: the track type (0 default, 1 audio, 2 video, 3 text) and the
// format of the loaded media.
public final class MediaLoadData {
    public final int trackType;
    public final Format trackFormat;

    public MediaLoadData(int trackType, Format trackFormat) {
        this.trackType = trackType;
        this.trackFormat = trackFormat;
    }
}
