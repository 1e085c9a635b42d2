package engine;

// Stand-in for Media3's ExoPlaybackException under the name the engine's message tasks use; the
// concrete exception is w.n_2.
public abstract class PlaybackFailure extends p.F_2 {
    protected PlaybackFailure(String message, Throwable cause, int errorCode) {
        super(message, cause, errorCode);
    }
}
