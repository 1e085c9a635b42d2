package app.player;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;

import app.catalog.Series;
import kotlin.jvm.internal.Intrinsics;

public final class HeaderView extends LinearLayout {
    public final TextView titleView;
    public final TextView subtitleView;

    public HeaderView(MainActivity activity) {
        super(activity);
        int textColor = Theme.TEXT_PRIMARY;
        TextView titleText = new TextView(getContext());
        titleText.setTextSize(27.0f);
        titleText.setTextColor(textColor);
        titleText.setIncludeFontPadding(false);
        titleText.setMinLines(1);
        titleText.setMaxLines(1);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTypeface(Typeface.create("sans-serif-medium", 0));
        titleView = titleText;
        int secondaryColor = Theme.TEXT_SECONDARY;
        TextView subtitleText = new TextView(getContext());
        subtitleText.setTextSize(12.0f);
        subtitleText.setTextColor(secondaryColor);
        subtitleText.setIncludeFontPadding(false);
        subtitleText.setMinLines(1);
        subtitleText.setMaxLines(1);
        subtitleText.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView = subtitleText;
        setOrientation(1);
        float density = getResources().getDisplayMetrics().density;
        setPadding(0, (int)(7.0f * density), 0, (int)(density * 12.0f));
        addView(titleView);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(-1, -2);
        subParams.topMargin = (int)(density * 5.0f);
        addView(subtitleView, subParams);
        bind((Series)null, "");
    }

    public final void bind(Series series, String progressLabel) {
        Intrinsics.checkNotNullParameter(progressLabel, "status");
        String title = series == null ? null : series.title;
        if (title == null) {
            title = "下一段好故事，从这里开始";
        }
        String subtitle;
        if (series != null) {
            Iterable parts = L0.h_2.B(new String[]{progressLabel, series.badge, series.tags});
            ArrayList pieces = new ArrayList<>();
            for (String part : (Iterable<String>) parts) {
                L0.m_2.G(a1.f_2.S(part, new char[]{}, 6), pieces);
            }
            ArrayList trimmed = new ArrayList<>(L0.i_2.F(pieces));
            int size = pieces.size();
            int index = 0;
            while (index < size) {
                Object piece = pieces.get(index);
                index++;
                trimmed.add(a1.f_2.W((String) piece).toString());
            }
            // Keep non-blank parts that are not made of digits only
            ArrayList kept = new ArrayList<>();
            int trimmedSize = trimmed.size();
            int trimmedIndex = 0;
            while (trimmedIndex < trimmedSize) {
                Object piece = trimmed.get(trimmedIndex);
                trimmedIndex++;
                String value = (String) piece;
                if (!a1.f_2.O(value)) {
                    for (int charIndex = 0; charIndex < value.length(); charIndex++) {
                        if (!Character.isDigit(value.charAt(charIndex))) {
                            kept.add(piece);
                            break;
                        }
                    }
                }
            }
            subtitle = L0.g_2.O(L0.g_2.V(L0.g_2.X(kept)), "  /  ", null, 62);
        } else {
            subtitle = "浏览片库，选择你想看的剧";
        }
        TextView titleText = this.titleView;
        if (!Intrinsics.areEqual(titleText.getText().toString(), title)) {
            titleText.setText(title);
        }
        TextView subtitleText = this.subtitleView;
        if (!Intrinsics.areEqual(subtitleText.getText().toString(), subtitle)) {
            subtitleText.setText(subtitle);
        }
    }
}
