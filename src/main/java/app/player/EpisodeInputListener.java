/*
 * Validates the episode number typed into a jump dialog when its confirm button is pressed. The
 * text is read from a shared holder at click time, so edits made after construction are seen. A
 * valid entry closes the dialog and gives the callback a zero-based index. Anything else keeps the
 * dialog open and shows a range hint.
 */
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
    public final Ref.ObjectRef input; public final int maxEpisode; public final TextView message; public final AlertDialog dialog; public final Function1 callback;
    public EpisodeInputListener(Ref.ObjectRef input, int maxEpisode, TextView message, AlertDialog dialog, Function1 callback) { this.input = input; this.maxEpisode = maxEpisode; this.message = message; this.dialog = dialog; this.callback = callback; }
    @Override public void onClick(View view) {
          Ref.ObjectRef inputRef = this.input; int episodeCount = this.maxEpisode; TextView message = this.message; AlertDialog dialog = this.dialog; Function1 callback = this.callback;
    String raw = (String) inputRef.element;
    Intrinsics.checkNotNullParameter(raw, "input");
    Integer episode = null;
    String input = StringsKt.trim(raw).toString();
    // The 1–6 digit pattern rejects signs, inner spaces and long numbers before parsing, so
    // "1234567" never reaches toIntOrNull, while "007" passes and becomes 7.
    Pattern pattern = Pattern.compile("[0-9]{1,6}");
    Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
    Intrinsics.checkNotNullParameter(input, "input");
    boolean matches = pattern.matcher(input).matches();
    // With maxEpisode 80, " 12 " trims to "12" and yields 11, while "0" or "81" leaves episode
    // null.
    if (matches) { Integer parsed = StringsKt.toIntOrNull(input); if (parsed != null) { int value = parsed.intValue(); if (1 <= value && value <= episodeCount) episode = parsed; }; episode = episode != null ? episode - 1 : null; }
    String error = "请输入 1—" + episodeCount + " 之间的集数";
    if (episode == null) { message.setText(error); return; }
    dialog.dismiss();
    callback.invoke(episode);
}
}
