package androidx.media3.exoplayer;

import androidx.media3.exoplayer.source.BaseMediaSource;

// Stand-in for Media3's MediaSourceList.MediaSourceHolder: a source and its uid in the playlist.
public final class MediaSourceHolder {
    public final BaseMediaSource mediaSource;
    public final Object uid = new Object();
    public final boolean useLazyPreparation;

    public MediaSourceHolder(BaseMediaSource mediaSource, boolean useLazyPreparation) {
        // The source is kept as given, whereas Media3 wraps it in a MaskingMediaSource.
        this.mediaSource = mediaSource;
        this.useLazyPreparation = useLazyPreparation;
    }
}
