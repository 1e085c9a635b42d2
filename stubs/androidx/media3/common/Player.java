package androidx.media3.common;

// Stand-in for Media3's Player interface (the engine's player contract). Only what the app and the
// other stand-ins call through the interface.
public interface Player {
    /** The playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
    int getPlaybackState();

    /** Whether playback proceeds once the player is ready. */
    boolean getPlayWhenReady();

    void addListener(PlayerListener listener);

    void removeListener(PlayerListener listener);
}
