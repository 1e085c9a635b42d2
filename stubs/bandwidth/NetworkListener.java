package bandwidth;

import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

// Stand-in for the bandwidth meter's listener on the network type observer (NetworkTypeObserver);
// MessageTask kind 9 updates meter when the type changes.
public final class NetworkListener {
    public final DefaultBandwidthMeter meter;

    public NetworkListener(DefaultBandwidthMeter meter) {
        this.meter = meter;
    }
}
