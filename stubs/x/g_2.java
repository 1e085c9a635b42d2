package x;

import android.media.metrics.PlaybackStateEvent;

// Stand-in for Media3's API-31 helper that builds platform playback-state events.
public final class g_2 {
    private g_2() {
    }

    public static PlaybackStateEvent.Builder i() {
        return new PlaybackStateEvent.Builder();
    }
}
