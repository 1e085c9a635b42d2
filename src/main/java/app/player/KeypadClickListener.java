package app.player;

import android.view.View;
import android.widget.TextView;

import app.catalog.TvTools;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

// 数字键盘按钮点击：清空/退格/数字，调 TvTools.applyDigit/deleteDigit
public final class KeypadClickListener implements View.OnClickListener {
    public final String key; public final Ref.ObjectRef state; public final Ref.BooleanRef holder; public final TextView display; public final TextView status;
    public KeypadClickListener(Ref.BooleanRef holder, Ref.ObjectRef reset, TextView key, TextView label, String input) { this.key = input; this.state = reset; this.holder = holder; this.display = key; this.status = label; }
    @Override public void onClick(View view) {
          Ref.BooleanRef holder = this.holder; Ref.ObjectRef reset = this.state; TextView key = this.display; TextView label = this.status; String input = this.key;
    // "清空" resets the input to empty and shows the "—" placeholder; every other label besides "退格"
    // is treated as a digit.
    if (Intrinsics.areEqual(input, "清空")) { reset.element = ""; holder.element = false; key.setText("—"); }
    else if (Intrinsics.areEqual(input, "退格")) { TvTools.deleteDigit(reset, holder, key); }
    else { TvTools.applyDigit(holder, reset, key, label, input); }
}
}
