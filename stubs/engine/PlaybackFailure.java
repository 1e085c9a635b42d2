package engine;

import androidx.media3.common.PlaybackException;

// Stand-in for Media3's ExoPlaybackException under the name the engine's message tasks use; the
// concrete exception is androidx.media3.exoplayer.ExoPlaybackException.
public abstract class PlaybackFailure extends PlaybackException {
    protected PlaybackFailure(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
