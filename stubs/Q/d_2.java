package Q;

import media.PlaybackControl;
import p.O_2;
import p.P_2;

// Stand-in for Media3's BasePlayer: the convenience calls built on the abstract player. a is the
// scratch window used to look up the current item.
public abstract class d_2 implements PlaybackControl {
    public final O_2 a = new O_2();

    /** getCurrentTimeline. */
    public abstract P_2 x();

    /** getCurrentMediaItemIndex. */
    public abstract int u();

    public abstract int getPlaybackSuppressionReason();

    public abstract void setPlayWhenReady(boolean playWhenReady);

    public abstract void seekTo(int mediaItemIndex, long positionMs, int seekCommand, boolean isRepeatingCurrentItem);

    public abstract boolean isCommandAvailableInternal(int command);

    /** isPlaying: ready, set to play and not suppressed. */
    public final boolean g() {
        return D() == 3 && B() && getPlaybackSuppressionReason() == 0;
    }

    /** pause. */
    public final void h() {
        setPlayWhenReady(false);
    }

    /** seekToCurrentItem: seeks within the current item with the given command (5 = seek in item). */
    public final void j(int seekCommand, long positionMs) {
        seekTo(u(), positionMs, seekCommand, false);
    }

    public final boolean isCommandAvailable(int command) {
        return isCommandAvailableInternal(command);
    }
}
