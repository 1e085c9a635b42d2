package bandwidth;

// Stand-in for the bandwidth meter's listener on the network type observer (NetworkTypeObserver);
// MessageTask kind 9 updates meter when the type changes.
public final class NetworkListener {
    public final BandwidthSample meter;

    public NetworkListener(BandwidthSample meter) {
        this.meter = meter;
    }
}
