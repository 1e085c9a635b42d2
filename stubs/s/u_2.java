package s;

import android.os.Message;

// Stand-in for Media3's SystemHandlerWrapper.SystemMessage: a is the platform message; b() sends it.
public final class u_2 {
    public Message a;

    /** sendToTarget. */
    public void b() {
        Message message = a;
        if (message == null) {
            throw new IllegalStateException("no message");
        }
        a = null;
        message.sendToTarget();
    }
}
