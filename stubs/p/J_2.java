package p;

// Stand-in for Media3's Player.Listener. Every callback has a default, so a listener overrides only
// the events it cares about.
public interface J_2 {
    /** onPlaybackStateChanged. */
    default void r(int playbackState) {
    }

    /** onPlayWhenReadyChanged. */
    default void G(boolean playWhenReady) {
    }

    /** onPositionDiscontinuity. */
    default void e(int reason, K_2 oldPosition, K_2 newPosition) {
    }

    /** onPlaybackParametersChanged. */
    default void d(G_2 playbackParameters) {
    }

    /** onPlayerError. */
    default void E(F_2 error) {
    }

    /** onRenderedFirstFrame. */
    default void j() {
    }

    default void onAudioAttributesChanged(c_2 audioAttributes) {
    }

    default void onTracksChanged(X_2 tracks) {
    }

    default void onTimelineChanged(P_2 timeline) {
    }

    /** Called once per batch of events with the flags of every event in it. */
    default void onEvents(L_2 player, n_2 events) {
    }
}
