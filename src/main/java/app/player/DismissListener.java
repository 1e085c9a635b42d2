/*
 * Runs when a dialog shown by MainActivity closes. It forgets the dialog, returns focus to the
 * view that opened it and can optionally flash the HUD.
 */
package app.player;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

public final class DismissListener implements DialogInterface.OnDismissListener {
    public final MainActivity activity;
    public final TextView anchor;
    public final boolean showHud;

    public DismissListener(MainActivity activity, TextView anchor, boolean showHud) {
        this.activity = activity;
        this.anchor = anchor;
        this.showHud = showHud;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        // This is cleared first and unconditionally, so the activity stops tracking the dialog
        // even when the anchor is gone.
        activity.dialog = null;
        View anchor = this.anchor;
        // A detached anchor cannot take focus, so the focus request and the HUD are skipped.
        if (anchor.isAttachedToWindow()) {
            anchor.requestFocus();
            if (showHud) {
                activity.showHudTemporarily();
            }
        }
    }
}
