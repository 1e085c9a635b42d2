package androidx.media3.common;


// Stand-in for Media3's BasePlayer: the convenience calls built on the abstract player. window is
// the scratch window used to look up the current item.
public abstract class BasePlayer implements Player {
    public final TimelineWindow window = new TimelineWindow();

    public abstract Timeline getCurrentTimeline();

    public abstract int getCurrentMediaItemIndex();

    public abstract int getPlaybackSuppressionReason();

    public abstract void setPlayWhenReady(boolean playWhenReady);

    public abstract void seekTo(int mediaItemIndex, long positionMs, int seekCommand, boolean isRepeatingCurrentItem);

    public abstract boolean isCommandAvailableInternal(int command);

    /** Ready, set to play and not suppressed. */
    public final boolean isPlaying() {
        return getPlaybackState() == 3 && getPlayWhenReady() && getPlaybackSuppressionReason() == 0;
    }

    public final void pause() {
        setPlayWhenReady(false);
    }

    /** Seeks within the current item with the given command (5 = seek in item). */
    public final void seekToCurrentItem(int seekCommand, long positionMs) {
        seekTo(getCurrentMediaItemIndex(), positionMs, seekCommand, false);
    }

    public final boolean isCommandAvailable(int command) {
        return isCommandAvailableInternal(command);
    }
}
