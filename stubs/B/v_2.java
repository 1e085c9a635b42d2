package B;

import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;

// Stand-in for Media3's API-31 helper that builds the platform metrics objects.
public final class v_2 {
    private v_2() {
    }

    /** new NetworkEvent.Builder(). */
    public static NetworkEvent.Builder b() {
        return new NetworkEvent.Builder();
    }

    /** new PlaybackErrorEvent.Builder(). */
    public static PlaybackErrorEvent.Builder f() {
        return new PlaybackErrorEvent.Builder();
    }

    /** Sets the DRM type on the metrics being collected. */
    public static void n(PlaybackMetrics.Builder builder, int drmType) {
        builder.setDrmType(drmType);
    }
}
