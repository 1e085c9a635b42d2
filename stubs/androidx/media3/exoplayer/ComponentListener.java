package androidx.media3.exoplayer;


// Stand-in for Media3's ExoPlayerImpl.ComponentListener: the player's own listener for its output
// surface and for audio becoming noisy.
public final class ComponentListener {
    public final ExoPlayerImpl player;

    public ComponentListener(ExoPlayerImpl player) {
        this.player = player;
    }
}
