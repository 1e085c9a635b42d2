package androidx.media3.exoplayer;

import media.PlaybackControl;

// Stand-in for Media3's ExoPlayer interface: the player the app builds (ExoPlayerImpl implements
// it).
public interface ExoPlayer extends PlaybackControl {
    void release();
}
