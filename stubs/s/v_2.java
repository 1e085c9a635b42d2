package s;

import android.os.Handler;

// Stand-in for Media3's SystemHandlerWrapper: a is the wrapped handler.
public class v_2 {
    public final Handler a;

    public v_2(Handler handler) {
        this.a = handler;
    }

    /** obtainSystemMessage: an empty holder for a platform message. */
    public static u_2 b() {
        return new u_2();
    }

    /** obtainMessage(what, obj). */
    public u_2 a(int what, Object obj) {
        u_2 message = b();
        message.a = a.obtainMessage(what, obj);
        return message;
    }

    public u_2 obtainMessage(int what) {
        u_2 message = b();
        message.a = a.obtainMessage(what);
        return message;
    }

    public boolean post(Runnable runnable) {
        return a.post(runnable);
    }
}
