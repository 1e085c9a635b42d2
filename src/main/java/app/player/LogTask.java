/*
 * Small Kotlin function whose kind chooses the effect. Kinds 0 and 1 log a warning about a failed
 * commit and return Unit. Kinds 2 and 3 return SystemClock.elapsedRealtime() as a Long. Other
 * kinds return Unit and do nothing else.
 */
package app.player;

import android.os.SystemClock;
import android.util.Log;

import com.hongguotv.nativeapp.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class LogTask implements Function0 {
    public final int kind;

    public LogTask(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        Object result;
        switch (this.kind) {
            case 0:
                result = Unit.INSTANCE;
                Log.w("HongguoTV", "Local library commit failed; pending changes retained for retry");
                break;
            case 1:
                result = Unit.INSTANCE;
                Log.w("HongguoTV", "Home cache commit failed");
                break;
            case 2: {
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                // elapsedRealtime counts from boot, including deep sleep, so it is not affected by
                // wall-clock changes. PlaybackListener compares a sleep timer deadline against
                // this value.
                result = SystemClock.elapsedRealtime();
                break;
            }
            case 3: {
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                result = SystemClock.elapsedRealtime();
                break;
            }
            default:
                result = Unit.INSTANCE;
                break;
        }
        return result;
    }
}
