/*
 * Handles hardware keys in the number-entry dialog. Android's KEYCODE_0 to KEYCODE_9 (7 to 16)
 * become digits and the delete key removes one, both through TvTools and only on key-down.
 */
package app.player;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import app.catalog.TvTools;
import kotlin.jvm.internal.Ref;

// 外接键盘数字输入：数字键追加，退格键删除，调 TvTools.applyDigit/deleteDigit
public final class NumberKeyListener implements DialogInterface.OnKeyListener {
    public final Ref.ObjectRef input; public final Ref.BooleanRef typed; public final TextView display; public final TextView status;
    public NumberKeyListener(Ref.ObjectRef input, Ref.BooleanRef typed, TextView display, TextView status) { this.input = input; this.typed = typed; this.display = display; this.status = status; }
    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          Ref.ObjectRef input = this.input; Ref.BooleanRef typed = this.typed; TextView display = this.display;
    if (7 <= keyCode && keyCode < 17) {
        // Subtracting 7 gives the digit, so KEYCODE_5 (12) appends "5".
        if (event.getAction() == KeyEvent.ACTION_DOWN) { String value = String.valueOf(keyCode - 7); TvTools.applyDigit(typed, input, display, status, value); return true; }
        // Key-up events for these keys are still consumed so the dialog does nothing else with
        // them, while other keys return false and keep default handling.
        return true;
    } else if (keyCode == KeyEvent.KEYCODE_DEL) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) { TvTools.deleteDigit(input, typed, display); }
        return true;
    }
    return false;
}
}
