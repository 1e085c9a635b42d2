package app.player;

import android.view.View;
import android.widget.LinearLayout;

import app.catalog.Series;
import com.hongguotv.nativeapp.MainActivity;

/**
 * Long press on a main list item stores its id as the focus tag, then opens the item menu.
 */
public final class MainLongClickListener implements View.OnLongClickListener {
    public final MainActivity activity;
    public final LinearLayout container;
    public final Series series;

    public MainLongClickListener(MainActivity mainActivity, Series series, LinearLayout linearLayout) {
        this.activity = mainActivity;
        this.series = series;
        this.container = linearLayout;
    }

    @Override
    public final boolean onLongClick(View view) {
        int i = MainActivity.DEFAULT_ORIENTATION;
        activity.focusTag = series.id;
        activity.showItemMenu(series, container);
        // Always consumes the event so no click follows the long press.
        return true;
    }
}
