package datasource;

// Stand-in for Media3's TransferListener. The app's data source calls the bandwidth meter
// (bandwidth.BandwidthSample) directly, so this is only the type it keeps its observers as.
public interface TransferObserver {
}
