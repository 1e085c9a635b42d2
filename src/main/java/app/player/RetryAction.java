package app.player;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Series;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/** The retry button of a failed series load: opens the same series again with the same flag. */
public final class RetryAction implements Function0 {
    public final MainActivity activity;
    public final Series item;
    public final boolean resume;

    public RetryAction(MainActivity activity, Series item, boolean resume) {
        this.activity = activity;
        this.item = item;
        this.resume = resume;
    }

    @Override
    public Object invoke() {
        // Mask 4 leaves bit 2 clear, so the resume flag passes through unchanged. openSeries
        // always opens fullscreen.
        MainActivity.openSeries(activity, item, resume, 4);
        return Unit.INSTANCE;
    }
}
