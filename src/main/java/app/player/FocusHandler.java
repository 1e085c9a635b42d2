/*
 * Adapts a focus change to one of two static handlers. The constructor used fixes kind, and the
 * view and flag stored at construction are passed on instead of the listener's target argument.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

/** Lambda holder for focus callbacks. */
public final class FocusHandler implements View.OnFocusChangeListener {
    public final View view;
    public final Object owner;
    public final boolean flag;
    public final int kind;

    public FocusHandler(View view, MainActivity activity, boolean primary) {
        kind = 1; this.view = view; owner = activity; flag = primary;
    }

    public FocusHandler(TextView view, boolean compact, EpisodeGrid holder) {
        kind = 0; this.view = view; flag = compact; owner = holder;
    }

    @Override public void onFocusChange(View target, boolean focused) {
        // Kind 0 comes from the EpisodeGrid constructor; any other kind is treated as the
        // MainActivity navigation case.
        if (kind == 0) EpisodeGrid.onCellFocus((TextView) view, flag, (EpisodeGrid) owner, focused);
        else MainActivity.onNavFocus(view, (MainActivity) owner, flag, focused);
    }
}
