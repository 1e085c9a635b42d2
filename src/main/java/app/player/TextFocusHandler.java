/*
 * Forwards every focus change to MainActivity.onTabFocus with the TextView and kind stored at
 * construction. The listener's own target argument is ignored, so the stored view is always the
 * one reported.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

/** Lambda holder for focus callbacks. */
public final class TextFocusHandler implements View.OnFocusChangeListener {
    public final TextView view;
    public final MainActivity activity;
    public final int kind;

    public TextFocusHandler(TextView view, MainActivity activity, int kind) {
        this.view = view;
        this.activity = activity;
        this.kind = kind;
    }

    @Override public void onFocusChange(View target, boolean focused) {
        MainActivity.onTabFocus(view, activity, kind, focused);
    }
}
