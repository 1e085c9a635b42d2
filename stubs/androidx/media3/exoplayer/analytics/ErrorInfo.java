package androidx.media3.exoplayer.analytics;

// Stand-in for Media3's metrics ErrorInfo: the platform error code and its sub-error code.
public final class ErrorInfo {
    public final int errorCode;
    public final int subErrorCode;

    public ErrorInfo(int errorCode, int subErrorCode) {
        this.errorCode = errorCode;
        this.subErrorCode = subErrorCode;
    }
}
