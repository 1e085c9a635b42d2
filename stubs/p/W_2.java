package p;

// Stand-in for Media3's Tracks.Group: a is the number of tracks, b the track group, e which
// tracks are selected.
public final class W_2 {
    public final int a;
    public final TrackGroup b;
    public final boolean[] e;

    public W_2(TrackGroup group, boolean[] selected) {
        if (selected.length != group.d.length) {
            throw new IllegalArgumentException("one selection flag per track");
        }
        this.a = group.d.length;
        this.b = group;
        this.e = selected.clone();
    }

    public boolean isSelected() {
        for (boolean flag : e) {
            if (flag) {
                return true;
            }
        }
        return false;
    }

    // Stand-in for Media3's TrackGroup: the formats d of one kind of track.
    public static final class TrackGroup {
        public final int type;
        public final p_2[] d;

        public TrackGroup(int type, p_2... formats) {
            this.type = type;
            this.d = formats;
        }
    }
}
