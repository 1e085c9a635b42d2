package androidx.media3.common;

// Stand-in for Media3's Tracks.Group.
public final class TracksGroup {
    public final int length;
    public final TrackGroup mediaTrackGroup;
    public final boolean[] trackSelected;

    public TracksGroup(TrackGroup group, boolean[] selected) {
        if (selected.length != group.formats.length) {
            throw new IllegalArgumentException("one selection flag per track");
        }
        this.length = group.formats.length;
        this.mediaTrackGroup = group;
        this.trackSelected = selected.clone();
    }

    public boolean isSelected() {
        for (boolean flag : trackSelected) {
            if (flag) {
                return true;
            }
        }
        return false;
    }

    // Stand-in for Media3's TrackGroup: the formats of one kind of track.
    public static final class TrackGroup {
        public final int type;
        public final Format[] formats;

        public TrackGroup(int type, Format... formats) {
            this.type = type;
            this.formats = formats;
        }
    }
}
