/*
 * Creates threads with a fixed name chosen by kind. Kind 0 gives an artwork thread at priority 4,
 * one below Thread.NORM_PRIORITY. Kind 1 gives a library-load thread, and any other kind an audio
 * track release thread.
 */
package app.player;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;

    public NamedThreadFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Thread newThread(Runnable runnable) {
        switch (kind) {
            case 0: {
                Thread thread = new Thread(runnable, "hongguotv-artwork");
                thread.setPriority(4);
                return thread;
            }
            case 1:
                return new Thread(runnable, "hongguotv-library-load");
            default:
                return new Thread(runnable, "ExoPlayer:AudioTrackReleaseThread");
        }
    }
}
