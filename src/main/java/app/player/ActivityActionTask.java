/*
 * Runs one of three activity or dialog actions when invoked, chosen by kind, with value as the
 * argument, and returns Unit.
 */
package app.player;

import kotlin.Unit;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.jvm.functions.Function0;

public final class ActivityActionTask implements Function0 {
    public final int kind;
    public final Object target;
    public final int value;

    public ActivityActionTask(int value, int kind, Object target) {
        this.kind = kind;
        this.target = target;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        int value = this.value;
        Object target = this.target;
        switch (kind) {
            case 0:
                {
                    MainActivity activity = (MainActivity) target;
                    int page = activity.episodePage;
                    // Here value is the page limit. With page 2 and value 3, the page becomes 3
                    // and the detail view is redrawn. At page 3 nothing changes.
                    if (page < value) {
                        activity.episodePage = page + 1;
                        activity.showDetail(true);
                    }
                    return Unit.INSTANCE;
                }
            case 1:
                {
                    MainActivity activity = (MainActivity) target;
                    int defaultOrientation = MainActivity.DEFAULT_ORIENTATION;
                    activity.switchTab(value);
                    break;
                }
            // Any other kind treats target as a CounterDialog and hands value to its selection
            // callback.
            default:
                {
                    ((CounterDialog) target).onSelect.accept(value);
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
