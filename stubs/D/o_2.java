package D;

import p.p_2;

// Stand-in for Media3's MediaLoadData: a is the track type (0 default, 1 audio, 2 video, 3 text),
// b the format of the loaded media.
public final class o_2 {
    public final int a;
    public final p_2 b;

    public o_2(int trackType, p_2 trackFormat) {
        this.a = trackType;
        this.b = trackFormat;
    }
}
