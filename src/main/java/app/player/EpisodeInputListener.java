package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

// 跳集「确定」点击:
//  正则校验集数(1..max)，合法则关对话框并以从 0 开始的序号回调，否则显示内联错误
public final class EpisodeInputListener implements View.OnClickListener {
    public final Ref.ObjectRef state; public final int maxEpisode; public final TextView message; public final AlertDialog dialog; public final Function1 callback;
    public EpisodeInputListener(Ref.ObjectRef key, int message, TextView dialog, AlertDialog callback, Function1 error) { this.state = key; this.maxEpisode = message; this.message = dialog; this.dialog = callback; this.callback = error; }
    @Override public void onClick(View view) {
          Ref.ObjectRef key = this.state; int episodeCount = this.maxEpisode; TextView message = this.message; AlertDialog dialog = this.dialog; Function1 callback = this.callback;
    String raw = (String) key.element;
    Intrinsics.checkNotNullParameter(raw, "input");
    Integer episode = null;
    // The input is trimmed before validation, so surrounding spaces are accepted.
    String input = StringsKt.trim(raw).toString();
    Pattern compile = Pattern.compile("[0-9]{1,6}");
    Intrinsics.checkNotNullExpressionValue(compile, "compile(...)");
    Intrinsics.checkNotNullParameter(input, "input");
    boolean matches = compile.matcher(input).matches();
    // At most 6 digits keeps the parse within int range. The value must lie in 1..max and is
    // passed on 0-based, so an input of 1 gives 0.
    if (matches) { Integer amount = StringsKt.toIntOrNull(input); if (amount != null) { int value = amount.intValue(); if (1 <= value && value <= episodeCount) episode = amount; }; episode = episode != null ? episode - 1 : null; }
    String error = "请输入 1—" + episodeCount + " 之间的集数";
    // Invalid input leaves the dialog open and shows the allowed range inline.
    if (episode == null) { message.setText(error); return; }
    dialog.dismiss();
    callback.invoke(episode);
}
}
