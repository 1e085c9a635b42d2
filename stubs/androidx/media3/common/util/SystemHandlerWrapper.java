package androidx.media3.common.util;

import android.os.Handler;

// Stand-in for Media3's SystemHandlerWrapper.
public class SystemHandlerWrapper {
    public final Handler handler;

    public SystemHandlerWrapper(Handler handler) {
        this.handler = handler;
    }

    /** An empty holder for a platform message. */
    public static SystemMessage obtainSystemMessage() {
        // New on each call; Media3 takes holders from a pool.
        return new SystemMessage();
    }

    public SystemMessage obtainMessage(int what, Object obj) {
        SystemMessage message = obtainSystemMessage();
        message.message = handler.obtainMessage(what, obj);
        return message;
    }

    public SystemMessage obtainMessage(int what) {
        SystemMessage message = obtainSystemMessage();
        message.message = handler.obtainMessage(what);
        return message;
    }

    public boolean post(Runnable runnable) {
        return handler.post(runnable);
    }
}
