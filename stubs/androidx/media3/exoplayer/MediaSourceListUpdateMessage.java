package androidx.media3.exoplayer;

import androidx.media3.exoplayer.source.DefaultShuffleOrder;

import java.util.ArrayList;
import java.util.List;

// Stand-in for Media3's ExoPlayerImplInternal.MediaSourceListUpdateMessage: the new playlist for
// the playback thread, where to start (windowIndex, positionUs; C.TIME_UNSET = default position).
public final class MediaSourceListUpdateMessage {
    public final List<MediaSourceHolder> holders;
    public final DefaultShuffleOrder shuffleOrder;
    public final int windowIndex;
    public final long positionUs;

    public MediaSourceListUpdateMessage(List holders, DefaultShuffleOrder shuffleOrder, int windowIndex, long positionUs) {
        this.holders = new ArrayList<>((List<MediaSourceHolder>) holders);
        this.shuffleOrder = shuffleOrder;
        this.windowIndex = windowIndex;
        this.positionUs = positionUs;
    }
}
