package androidx.media3.exoplayer.upstream;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;

import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.datasource.TransferListener;

import bandwidth.NetworkListener;
import tagging.Tag;

import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Media3's DefaultBandwidthMeter. The app's data source drives the transfer side
// (activeCount, startMs, bytesInTransfer, elapsedMs, totalBytes, estimator, record) from its
// open/read/close; the network type observer drives the other side through MessageTask kind 9
// (networkType, countryCode, initialEstimate and a reset of the transfer side). bitrateEstimate is in bits per
// second.
public final class DefaultBandwidthMeter implements TransferListener {
    public static final Tag tag = new Tag("DefaultBandwidthMeter");
    /** Initial estimates by network type (C.NETWORK_TYPE_*), Media3's worldwide defaults. */
    private static final long[] INITIAL_ESTIMATES = {
        1_000_000, 1_000_000, 4_400_000, 250_000, 700_000, 2_600_000, 1_000_000, 4_400_000, 1_000_000, 4_900_000, 2_900_000,
    };

    public final Clock clock = SystemClock::elapsedRealtime;
    public final SlidingPercentile estimator = new SlidingPercentile(2000);
    public final Context context;
    public final boolean resetOnNetworkChange = true;
    private final NetworkListener networkListener;
    private final CopyOnWriteArrayList<Listener> eventListeners = new CopyOnWriteArrayList<>();

    public int activeCount;
    public long startMs;
    public long bytesInTransfer;
    public long elapsedMs;
    public long totalBytes;
    public long bitrateEstimate;
    public int networkType;
    public String countryCode;
    private long lastReportedBitrateEstimate = Long.MIN_VALUE;

    public DefaultBandwidthMeter(Context context) {
        this.context = context != null ? context.getApplicationContext() : null;
        this.networkListener = new NetworkListener(this);
        if (context == null) {
            this.bitrateEstimate = INITIAL_ESTIMATES[0];
        } else {
            NetworkTypeObserver observer = NetworkTypeObserver.getInstance(context);
            networkType = observer.getNetworkType();
            bitrateEstimate = initialEstimate(networkType);
            observer.register(networkListener);
        }
    }

    public void release() {
        eventListeners.clear();
    }

    /** The initial bitrate estimate for a network type. */
    public long initialEstimate(int type) {
        return type >= 0 && type < INITIAL_ESTIMATES.length ? INITIAL_ESTIMATES[type] : INITIAL_ESTIMATES[0];
    }

    /** maybeNotifyBandwidthSample after a transfer: listeners hear it unless nothing changed. */
    public void record(int elapsedMs, long bytesTransferred, long bitrate) {
        if (elapsedMs == 0 && bytesTransferred == 0 && bitrate == lastReportedBitrateEstimate) {
            return;
        }
        lastReportedBitrateEstimate = bitrate;
        if (Log.isLoggable(tag.name, Log.VERBOSE)) {
            Log.v(tag.name, "sample " + bytesTransferred + " bytes in " + elapsedMs + " ms, estimate " + bitrate);
        }
        for (Listener listener : eventListeners) {
            listener.onBandwidthSample(elapsedMs, bytesTransferred, bitrate);
        }
    }

    // Stand-in for Media3's Clock (elapsed realtime only).
    public interface Clock {
        long elapsedRealtime();
    }

    // Stand-in for Media3's BandwidthMeter.EventListener.
    public interface Listener {
        void onBandwidthSample(int elapsedMs, long bytesTransferred, long bitrateEstimate);
    }
}
