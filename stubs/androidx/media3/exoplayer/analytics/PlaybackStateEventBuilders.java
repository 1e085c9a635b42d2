package androidx.media3.exoplayer.analytics;

import android.media.metrics.PlaybackStateEvent;

// Stand-in for Media3's API-31 helper that builds platform playback-state events.
public final class PlaybackStateEventBuilders {
    private PlaybackStateEventBuilders() {
    }

    public static PlaybackStateEvent.Builder newPlaybackStateEventBuilder() {
        return new PlaybackStateEvent.Builder();
    }
}
