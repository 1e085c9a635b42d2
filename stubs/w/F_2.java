package w;

import engine.ShuffleOrder;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Media3's ExoPlayerImplInternal.MediaSourceListUpdateMessage: the new playlist for
// the playback thread, where to start (windowIndex, positionUs; C.TIME_UNSET = default position).
public final class F_2 {
    public final List<X_2> holders;
    public final ShuffleOrder shuffleOrder;
    public final int windowIndex;
    public final long positionUs;

    public F_2(List holders, ShuffleOrder shuffleOrder, int windowIndex, long positionUs) {
        this.holders = new ArrayList<>((List<X_2>) holders);
        this.shuffleOrder = shuffleOrder;
        this.windowIndex = windowIndex;
        this.positionUs = positionUs;
    }
}
