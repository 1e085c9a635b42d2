package p;

import android.os.SystemClock;

// Stand-in for Media3's PlaybackException: d is the error code (1xxx misc, 2xxx IO, 3xxx parsing,
// 4xxx decoding, 5xxx audio, 6xxx DRM), timestampMs the elapsed-realtime when it happened.
public class F_2 extends Exception {
    public static final int ERROR_CODE_IO_UNSPECIFIED = 2000;
    public static final int ERROR_CODE_IO_NETWORK_CONNECTION_FAILED = 2001;

    public final int d;
    public final long timestampMs;

    public F_2(String message, Throwable cause, int errorCode, long timestampMs) {
        super(message, cause);
        this.d = errorCode;
        this.timestampMs = timestampMs;
    }

    public F_2(String message, Throwable cause, int errorCode) {
        this(message, cause, errorCode, SystemClock.elapsedRealtime());
    }
}
