package androidx.media3.common;

// Stand-in for Media3's Player.Listener. Every callback has a default, so a listener overrides only
// the events it cares about.
public interface PlayerListener {
    default void onPlaybackStateChanged(int playbackState) {
    }

    default void onPlayWhenReadyChanged(boolean playWhenReady) {
    }

    default void onPositionDiscontinuity(int reason, PositionInfo oldPosition, PositionInfo newPosition) {
    }

    default void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
    }

    default void onPlayerError(PlaybackException error) {
    }

    default void onRenderedFirstFrame() {
    }

    default void onAudioAttributesChanged(AudioAttributes audioAttributes) {
    }

    default void onTracksChanged(Tracks tracks) {
    }

    default void onTimelineChanged(Timeline timeline) {
    }

    /** Called once per batch of events with the flags of every event in it. */
    default void onEvents(Player player, FlagSet events) {
    }
}
