/*
 * Routes system media-session transport commands to five stored actions. Play, pause and stop call
 * no-argument tasks. Seek passes the target position in ms. Skip-next and skip-previous pass a
 * step of +1 or -1 to one shared skip handler.
 */
package app.player;

import android.media.session.MediaSession;

public final class PlaybackMediaSessionCallback extends MediaSession.Callback {
    public final MainActionTask onPlayAction;
    public final MainActionTask onPauseAction;
    public final PlayerEventHandler onSeekAction;
    public final PlayerEventHandler onSkipAction;
    public final MainActionTask onStopAction;

    public PlaybackMediaSessionCallback(MainActionTask onPlay, MainActionTask onPause,
            PlayerEventHandler onSeek, PlayerEventHandler onSkip, MainActionTask onStop) {
        super();
        onPlayAction = onPlay;
        onPauseAction = onPause;
        onSeekAction = onSeek;
        onSkipAction = onSkip;
        onStopAction = onStop;
    }

    @Override
    public void onPlay() {
        onPlayAction.invoke();
    }

    @Override
    public void onPause() {
        onPauseAction.invoke();
    }

    @Override
    public void onSeekTo(long positionMs) {
        onSeekAction.invoke(positionMs);
    }

    @Override
    public void onSkipToNext() {
        // Next and previous share onSkipAction, and the sign of the step is the only thing that
        // tells them apart.
        Integer step = 1;
        onSkipAction.invoke(step);
    }

    @Override
    public void onSkipToPrevious() {
        Integer step = -1;
        onSkipAction.invoke(step);
    }

    @Override
    public void onStop() {
        onStopAction.invoke();
    }
}
