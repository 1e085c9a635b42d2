/*
 * Logs whether the home screen came from cache and how many milliseconds it took to show.
 */
package app.player;

import android.os.SystemClock;
import android.util.Log;

import com.hongguotv.nativeapp.MainActivity;

public final class HomeDisplayLogTask implements Runnable {
    public final MainActivity activity;
    public final long startTime;

    public HomeDisplayLogTask(MainActivity activity, long startTime) {
        this.activity = activity;
        this.startTime = startTime;
    }

    @Override
    public final void run() {
        // startTime must be an elapsedRealtime value, or this difference is meaningless.
        Log.i("HongguoTV", "Home displayed cached=" + activity.homeFromCache + " elapsedMs=" + (SystemClock.elapsedRealtime() - startTime));
    }
}
