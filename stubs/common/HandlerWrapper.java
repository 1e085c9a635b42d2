package common;

import androidx.media3.common.util.SystemHandlerWrapper;

import android.os.Handler;

// Stand-in for Media3's SystemHandlerWrapper under the name the engine's tasks use (its superclass
// androidx.media3.common.util.SystemHandlerWrapper is the same wrapper); handler is the wrapped
// handler.
public final class HandlerWrapper extends SystemHandlerWrapper {
    public final Handler handler;

    public HandlerWrapper(Handler handler) {
        super(handler);
        this.handler = handler;
    }

    public boolean post(CallbackTask task) {
        return handler.post(task);
    }
}
