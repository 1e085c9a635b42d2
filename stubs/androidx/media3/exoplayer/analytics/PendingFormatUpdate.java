package androidx.media3.exoplayer.analytics;

// Stand-in for one of Media3's small value holders, chosen by kind; kind 20 is the metrics
// listener's pending format update (a format and the session it belongs to).
public final class PendingFormatUpdate {
    public final Object format;
    public final Object sessionId;
    public final int kind;

    public PendingFormatUpdate(Object first, Object second, int kind) {
        this.format = first;
        this.sessionId = second;
        this.kind = kind;
    }
}
