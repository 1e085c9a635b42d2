package app.player;

import android.os.SystemClock;
import android.util.Log;

import com.hongguotv.nativeapp.MainActivity;

public final class LogTask implements V0.a_2 {
    public final int kind;

    public LogTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object a() {
        Object result;
        switch (this.kind) {
            case 0:
                result = K0.f_2.c;
                Log.w("HongguoTV", "Local library commit failed; pending changes retained for retry");
                break;
            case 1:
                result = K0.f_2.c;
                Log.w("HongguoTV", "Home cache commit failed");
                break;
            case 2: {
                int expected = MainActivity.DEFAULT_ORIENTATION;
                result = SystemClock.elapsedRealtime();
                break;
            }
            case 3: {
                int expected = MainActivity.DEFAULT_ORIENTATION;
                result = SystemClock.elapsedRealtime();
                break;
            }
            default:
                result = K0.f_2.c;
                break;
        }
        return result;
    }
}
