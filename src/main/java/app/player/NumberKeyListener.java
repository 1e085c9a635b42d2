package app.player;

import android.content.DialogInterface;
import android.view.KeyEvent;
import android.widget.TextView;

import app.catalog.TvTools;
import kotlin.jvm.internal.Ref;

// 外接键盘数字输入：数字键追加，退格键删除，调 TvTools.applyDigit/deleteDigit
public final class NumberKeyListener implements DialogInterface.OnKeyListener {
    public final Ref.ObjectRef state; public final Ref.BooleanRef holder; public final TextView input; public final TextView display;
    public NumberKeyListener(Ref.ObjectRef reset, Ref.BooleanRef ignore, TextView key, TextView label) { this.state = reset; this.holder = ignore; this.input = key; this.display = label; }
    @Override public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
          Ref.ObjectRef reset = this.state; Ref.BooleanRef holder = this.holder; TextView key = this.input;
    // Key codes 7 to 16 are KEYCODE_0 through KEYCODE_9, so keyCode - 7 gives the digit.
    if (7 <= keyCode && keyCode < 17) {
        if (event.getAction() == 0) { String value = String.valueOf(keyCode - 7); TvTools.applyDigit(holder, reset, key, display, value); return true; }
        // Key-up for digits is also consumed so the dialog does not handle it a second time.
        return true;
    } else if (keyCode == 67) {
        if (event.getAction() == 0) { TvTools.deleteDigit(reset, holder, key); }
        return true;
    }
    return false;
}
}
