package androidx.media3.exoplayer;

import androidx.media3.exoplayer.source.BaseMediaSource;

// Stand-in for Media3's ExoPlayerImpl.MediaSourceHolderSnapshot: a playlist entry as the
// application thread sees it.
public final class MediaSourceHolderSnapshot {
    public final Object uid;
    public final BaseMediaSource mediaSource;

    public MediaSourceHolderSnapshot(Object uid, BaseMediaSource mediaSource) {
        this.uid = uid;
        this.mediaSource = mediaSource;
    }
}
