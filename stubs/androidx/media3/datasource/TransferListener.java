package androidx.media3.datasource;

// Stand-in for Media3's TransferListener. The app's data source calls the bandwidth meter
// (DefaultBandwidthMeter) directly, so this is only the type it keeps its observers as.
public interface TransferListener {
}
