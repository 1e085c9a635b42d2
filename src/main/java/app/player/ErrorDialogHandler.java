/*
 * Callback that receives a Throwable and shows it inside the given container through
 * MainActivity.showError. It attaches a RetryAction built from the same activity, series and
 * showRetry flag, and returns Unit as Function1 requires.
 */
package app.player;

import android.widget.LinearLayout;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Series;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class ErrorDialogHandler implements Function1 {
    public final MainActivity activity;
    public final LinearLayout container;
    public final Series item;
    public final boolean showRetry;

    public ErrorDialogHandler(MainActivity activity, LinearLayout container, Series item, boolean showRetry) {
        this.activity = activity;
        this.container = container;
        this.item = item;
        this.showRetry = showRetry;
    }

    @Override
    public final Object invoke(Object value) {
        Throwable problem = (Throwable) value;
        int orientation = MainActivity.DEFAULT_ORIENTATION;
        // A null problem throws NullPointerException here, before any UI is touched.
        Intrinsics.checkNotNullParameter(problem, "problem");
        MainActivity activity = this.activity;
        activity.showError(this.container, problem, new RetryAction(activity, this.item, this.showRetry));
        return Unit.INSTANCE;
    }
}
