package engine;

// Stand-in for Media3's ExoPlayerImpl.ComponentListener: the player's own listener for its output
// surface and for audio becoming noisy.
public final class VideoSurfaceListener {
    public final PlayerImpl player;

    public VideoSurfaceListener(PlayerImpl player) {
        this.player = player;
    }
}
