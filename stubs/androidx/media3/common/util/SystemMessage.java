package androidx.media3.common.util;

import android.os.Message;

// Stand-in for Media3's SystemHandlerWrapper.SystemMessage.
public final class SystemMessage {
    public Message message;

    public void sendToTarget() {
        Message message = this.message;
        if (message == null) {
            throw new IllegalStateException("no message");
        }
        this.message = null;
        message.sendToTarget();
    }
}
