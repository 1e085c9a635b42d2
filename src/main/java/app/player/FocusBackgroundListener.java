/*
 * Sets a TextView's background each time its focus changes, choosing how by mode. Modes 0 and 1
 * cast target to HomeScreen, take the drawable from its focusBackground and, only on gaining
 * focus, store the view's tag text in that screen's focusedTag. Any other mode casts target to
 * MainActivity and builds a rounded drawable through Theme instead.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

/** Swaps a view's background when it gains or loses focus. */
public final class FocusBackgroundListener implements View.OnFocusChangeListener {
    /**
     * Picks the branch in onFocusChange and so also fixes which class target must be, since every
     * branch casts it without a check.
     */
    public final int mode;
    public final KeyEvent.Callback target;
    public final TextView view;

    public /* synthetic */ FocusBackgroundListener(TextView textView, KeyEvent.Callback callback, int mode) {
        this.mode = mode;
        this.view = textView;
        this.target = callback;
    }

    @Override
    public final void onFocusChange(View changedView, boolean hasFocus) {
        int mode = this.mode;
        KeyEvent.Callback target = this.target;
        View view = this.view;
        switch (mode) {
            case 0:
                HomeScreen home = (HomeScreen) target;
                view.setBackground(home.focusBackground(hasFocus));
                if (hasFocus) {
                    // The tag is read only on focus gain and must be non-null then, or toString
                    // throws.
                    home.focusedTag = view.getTag().toString();
                }
                break;
            case 1:
                HomeScreen screen = (HomeScreen) target;
                view.setBackground(screen.focusBackground(hasFocus));
                if (hasFocus) {
                    screen.focusedTag = view.getTag().toString();
                }
                break;
            default:
                MainActivity mainActivity = (MainActivity) target;
                int color = hasFocus ? Theme.SURFACE_VARIANT : mainActivity.backgroundColor;
                // Focused views get Theme.SURFACE_VARIANT with colorAccent2 as the fourth
                // argument; unfocused views get the activity's backgroundColor with 0. The last
                // argument 8 is passed through unchanged.
                view.setBackground(Theme.rounded(Theme.INSTANCE, mainActivity, color, hasFocus ? mainActivity.colorAccent2 : 0, 8));
                break;
        }
    }
}
