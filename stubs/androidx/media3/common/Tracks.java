package androidx.media3.common;

import java.util.Collections;
import java.util.List;

// Stand-in for Media3's Tracks: the groups of the current item; isTypeSelected(type) tells whether
// a track of that type (1 audio, 2 video, 3 text) is selected.
public final class Tracks {
    public static final Tracks EMPTY = new Tracks(Collections.emptyList());

    public final List<TracksGroup> groups;

    public Tracks(List<TracksGroup> groups) {
        this.groups = Collections.unmodifiableList(groups);
    }

    public boolean isTypeSelected(int trackType) {
        for (TracksGroup group : groups) {
            if (group.mediaTrackGroup.type == trackType && group.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
