package p;

// Stand-in for Media3's Player interface (the engine's player contract). Only what the app and the
// other stand-ins call through the interface.
public interface L_2 {
    /** The playback state: 1 idle, 2 buffering, 3 ready, 4 ended. */
    int D();

    /** Whether playback proceeds once the player is ready. */
    boolean B();

    void addListener(J_2 listener);

    void removeListener(J_2 listener);
}
