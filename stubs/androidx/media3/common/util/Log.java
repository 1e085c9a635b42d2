package androidx.media3.common.util;

// Stand-in for Media3's Log: the error log the engine-side code writes to.
public final class Log {
    private Log() {
    }

    public static void e(String tag, String message, Throwable error) {
        android.util.Log.e(tag, message, error);
    }
}
