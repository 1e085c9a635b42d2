package engine;

import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.common.BasePlayer;
import selection.Params;

import android.view.Surface;

// Stand-in for Media3's ExoPlayerImpl under the name the controls and the engine's tasks use for
// it; the implementation is androidx.media3.exoplayer.ExoPlayerImpl.
public abstract class PlayerImpl extends BasePlayer implements ExoPlayer {
    /** Media3's getTrackSelectionParameters. */
    public abstract Params getTrackParams();

    /** Media3's setTrackSelectionParameters. */
    public abstract void setTrackParams(Params parameters);

    /** The output the (not rendered) video goes to; null detaches it. */
    public abstract void setVideoOutput(Surface surface);

    /** Changes play-when-ready for a reason (1 user request, 3 audio becoming noisy, ...). */
    public abstract void updatePlayWhenReady(int reason, boolean playWhenReady);
}
