/*
 * Opens the same item menu as the menu key when a series card is long-pressed, after recording the
 * series id as the focus tag.
 */
package app.player;

import android.view.View;
import android.widget.LinearLayout;

import app.catalog.Series;
import com.hongguotv.nativeapp.MainActivity;

public final class MainLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final LinearLayout container;
    public final Series series;

    public MainLongClickListener(MainActivity activity, Series series, LinearLayout container) {
        this.activity = activity;
        this.series = series;
        this.container = container;
    }

    @Override
    public final boolean onLongClick(View view) {
        int orientation = MainActivity.DEFAULT_ORIENTATION;
        activity.focusTag = series.id;
        activity.showItemMenu(series, container);
        // Returning true consumes the long press, so no click follows it.
        return true;
    }
}
