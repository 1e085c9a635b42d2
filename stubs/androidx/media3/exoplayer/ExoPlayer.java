package androidx.media3.exoplayer;

import androidx.media3.common.Player;

// Stand-in for Media3's ExoPlayer interface: the player the app builds (ExoPlayerImpl implements
// it).
public interface ExoPlayer extends Player {
    void release();
}
