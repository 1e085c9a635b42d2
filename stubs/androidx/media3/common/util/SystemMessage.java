package androidx.media3.common.util;

import android.os.Message;

// Stand-in for Media3's SystemHandlerWrapper.SystemMessage: a is the platform message; b() sends it.
public final class SystemMessage {
    public Message message;

    /** sendToTarget. */
    public void sendToTarget() {
        Message message = this.message;
        if (message == null) {
            throw new IllegalStateException("no message");
        }
        this.message = null;
        message.sendToTarget();
    }
}
