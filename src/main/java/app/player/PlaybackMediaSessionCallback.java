package app.player;

import android.media.session.MediaSession;

public final class PlaybackMediaSessionCallback extends MediaSession.Callback {
    public final MainActionTask onPlayAction;
    public final MainActionTask onPauseAction;
    public final MainArgAction onSeekAction;
    public final MainArgAction onSkipAction;
    public final MainActionTask onStopAction;

    public PlaybackMediaSessionCallback(MainActionTask onPlay, MainActionTask onPause,
            MainArgAction onSeek, MainArgAction onSkip, MainActionTask onStop) {
        super();
        onPlayAction = onPlay;
        onPauseAction = onPause;
        onSeekAction = onSeek;
        onSkipAction = onSkip;
        onStopAction = onStop;
    }

    @Override
    public void onPlay() {
        onPlayAction.a();
    }

    @Override
    public void onPause() {
        onPauseAction.a();
    }

    @Override
    public void onSeekTo(long positionMs) {
        onSeekAction.a(positionMs);
    }

    @Override
    public void onSkipToNext() {
        Integer step = 1;
        onSkipAction.a(step);
    }

    @Override
    public void onSkipToPrevious() {
        Integer step = -1;
        onSkipAction.a(step);
    }

    @Override
    public void onStop() {
        onStopAction.a();
    }
}
