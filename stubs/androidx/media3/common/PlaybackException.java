package androidx.media3.common;

import android.os.SystemClock;

// Stand-in for Media3's PlaybackException: the error code is 1xxx misc, 2xxx IO, 3xxx parsing,
// 4xxx decoding, 5xxx audio or 6xxx DRM; timestampMs is the elapsed-realtime when it happened.
public class PlaybackException extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;

    public final int errorCode;
    public final long timestampMs;

    public PlaybackException(String message, Throwable cause, int errorCode, long timestampMs) {
        super(message, cause);
        this.errorCode = errorCode;
        this.timestampMs = timestampMs;
    }

    public PlaybackException(String message, Throwable cause, int errorCode) {
        this(message, cause, errorCode, SystemClock.elapsedRealtime());
    }
}
