/*
 * Handles one on-screen keypad button whose label is fixed at construction. Clearing is done
 * inline, while backspace and every other label go to TvTools with the same input holder, typed
 * flag and display views.
 */
package app.player;

import android.view.View;
import android.widget.TextView;

import app.catalog.TvTools;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// 数字键盘按钮点击：清空/退格/数字，调 TvTools.applyDigit/deleteDigit
public final class KeypadClickListener implements View.OnClickListener {
    public final String key; public final Ref.ObjectRef input; public final Ref.BooleanRef typed; public final TextView display; public final TextView status;
    public KeypadClickListener(Ref.BooleanRef typed, Ref.ObjectRef input, TextView display, TextView status, String key) { this.key = key; this.input = input; this.typed = typed; this.display = display; this.status = status; }
    @Override public void onClick(View view) {
          Ref.BooleanRef typed = this.typed; Ref.ObjectRef input = this.input; TextView display = this.display; TextView status = this.status; String key = this.key;
    // Any label other than the clear and backspace labels is passed on as a digit, and clearing
    // shows a dash placeholder rather than blank text.
    if (Intrinsics.areEqual(key, "清空")) { input.element = ""; typed.element = false; display.setText("—"); }
    else if (Intrinsics.areEqual(key, "退格")) { TvTools.deleteDigit(input, typed, display); }
    else { TvTools.applyDigit(typed, input, display, status, key); }
}
}
