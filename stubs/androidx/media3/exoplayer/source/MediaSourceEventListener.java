package androidx.media3.exoplayer.source;

// Stand-in for Media3's MediaSourceEventListener (only the event the engine sends here).
public interface MediaSourceEventListener {
    void onDownstreamFormatChanged(int windowIndex, MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData);
}
