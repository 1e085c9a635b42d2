package androidx.media3.exoplayer;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackSession;
import android.media.metrics.PlaybackStateEvent;
import android.media.metrics.TrackChangeEvent;

import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.audio.AudioSinkListener;
import androidx.media3.exoplayer.audio.AudioTrackConfig;

// Stand-in for a group of Media3's small posted tasks, chosen by kind: 15-19 hand a built metrics
// event to the listener's platform playback session (15 network, 16 error, 17 session metrics,
// 18 state, 19 track change); 20 tells an audio sink listener that an AudioTrack was released.
public final class EngineTask implements Runnable {
    public final Object target;
    public final Object value;
    public final int kind;

    public EngineTask(Object target, Object value, int kind) {
        this.target = target;
        this.value = value;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 20) {
            ((AudioSinkListener) target).onAudioTrackReleased((AudioTrackConfig) value);
            return;
        }
        PlaybackSession session = ((MediaMetricsListener) target).session;
        if (session == null) {
            // The platform has no metrics service here; the event is dropped.
            return;
        }
        switch (kind) {
            case 15:
                session.reportNetworkEvent((NetworkEvent) value);
                return;
            case 16:
                session.reportPlaybackErrorEvent((PlaybackErrorEvent) value);
                return;
            case 17:
                session.reportPlaybackMetrics((PlaybackMetrics) value);
                return;
            case 18:
                session.reportPlaybackStateEvent((PlaybackStateEvent) value);
                return;
            case 19:
                session.reportTrackChangeEvent((TrackChangeEvent) value);
                return;
            default:
                throw new IllegalStateException("unknown kind " + kind);
        }
    }
}
