package p;

import java.util.Collections;
import java.util.List;

// Stand-in for Media3's Tracks: the groups a of the current item; a(type) tells whether a track of
// that type (1 audio, 2 video, 3 text) is selected.
public final class X_2 {
    public static final X_2 EMPTY = new X_2(Collections.emptyList());

    public final List<W_2> a;

    public X_2(List<W_2> groups) {
        this.a = Collections.unmodifiableList(groups);
    }

    public boolean a(int trackType) {
        for (W_2 group : a) {
            if (group.b.type == trackType && group.isSelected()) {
                return true;
            }
        }
        return false;
    }
}
