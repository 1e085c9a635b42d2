package engine;

import androidx.media3.exoplayer.ExoPlayerImpl;

// Stand-in for Media3's ExoPlayerImpl.ComponentListener: the player's own listener for its output
// surface and for audio becoming noisy.
public final class VideoSurfaceListener {
    public final ExoPlayerImpl player;

    public VideoSurfaceListener(ExoPlayerImpl player) {
        this.player = player;
    }
}
