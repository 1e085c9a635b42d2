/*
 * Opens the item menu for a series when the menu key is released on its card.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

import app.catalog.Series;
import com.hongguotv.nativeapp.MainActivity;

public final class MainKeyListener implements View.OnKeyListener {
    public final MainActivity activity;
    public final LinearLayout container;
    public final Series series;

    public MainKeyListener(MainActivity activity, Series series, LinearLayout container) {
        this.activity = activity;
        this.series = series;
        this.container = container;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        int orientation = MainActivity.DEFAULT_ORIENTATION;
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            // Other keys return false, so normal navigation and clicks still reach the view.
            return false;
        }
        if (event.getAction() == KeyEvent.ACTION_UP) {
            activity.focusTag = series.id;
            activity.showItemMenu(series, container);
        }
        // Both the press and the release of the menu key are consumed, but only the release
        // triggers the menu.
        return true;
    }
}
