/*
 * Vertical two-line header that shows a series title over a subtitle built from a progress label,
 * the series badge and its tags. Placeholder texts are used when no series is given. The
 * constructor builds both single-line, end-ellipsized text views and then calls bind(null, "") so
 * the placeholders show at once. Later bind calls touch only a view whose text changed.
 */
package app.player;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;

import app.catalog.Series;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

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
        titleText.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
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
        setOrientation(LinearLayout.VERTICAL);
        // Padding and the subtitle margin are given in dp and scaled by screen density. At density
        // 2.0, the top padding is 14 px, the bottom padding is 24 px and the subtitle margin is 10
        // px.
        float density = getResources().getDisplayMetrics().density;
        setPadding(0, (int)(7.0f * density), 0, (int)(density * 12.0f));
        addView(titleView);
        LinearLayout.LayoutParams subParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subParams.topMargin = (int)(density * 5.0f);
        addView(subtitleView, subParams);
        bind(null, "");
    }

    public final void bind(Series series, String progressLabel) {
        // progressLabel must be non-null, but series may be null; a null series gives both
        // placeholder texts.
        Intrinsics.checkNotNullParameter(progressLabel, "status");
        String title = series == null ? null : series.title;
        if (title == null) {
            title = "下一段好故事，从这里开始";
        }
        String subtitle;
        if (series != null) {
            // The order here is the display order: progress label first, then badge, then tags.
            Iterable parts = CollectionsKt.listOf(new String[]{progressLabel, series.badge, series.tags});
            ArrayList pieces = new ArrayList<>();
            for (String part : (Iterable<String>) parts) {
                // Each part is split by the given delimiter array, and the pieces are gathered in
                // order into one flat list.
                CollectionsKt.toCollection(StringsKt.split(part, new char[]{}, false, 0), pieces);
            }
            ArrayList trimmed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(pieces, 10));
            int size = pieces.size();
            int index = 0;
            while (index < size) {
                Object piece = pieces.get(index);
                index++;
                trimmed.add(StringsKt.trim((String) piece).toString());
            }
            // Keep non-blank parts that are not made of digits only
            ArrayList kept = new ArrayList<>();
            int trimmedSize = trimmed.size();
            int trimmedIndex = 0;
            while (trimmedIndex < trimmedSize) {
                Object piece = trimmed.get(trimmedIndex);
                trimmedIndex++;
                String value = (String) piece;
                if (!StringsKt.isBlank(value)) {
                    // The scan stops at the first non-digit, so "123" is dropped while "Ep 3" is
                    // kept on its first character.
                    for (int charIndex = 0; charIndex < value.length(); charIndex++) {
                        if (!Character.isDigit(value.charAt(charIndex))) {
                            kept.add(piece);
                            break;
                        }
                    }
                }
            }
            // toMutableSet returns a LinkedHashSet, so duplicates are removed while first-seen
            // order is kept. The result is joined with "  /  " and no limit. For example, "Ep 3",
            // "Drama", "Drama" gives "Ep 3  /  Drama".
            subtitle = CollectionsKt.joinToString(CollectionsKt.toList(CollectionsKt.toMutableSet(kept)), "  /  ", "", "", -1, "...", null);
        } else {
            subtitle = "浏览片库，选择你想看的剧";
        }
        TextView titleText = this.titleView;
        // setText is called only when the text differs, so repeated binds with the same series do
        // not reset the view.
        if (!Intrinsics.areEqual(titleText.getText().toString(), title)) {
            titleText.setText(title);
        }
        TextView subtitleText = this.subtitleView;
        if (!Intrinsics.areEqual(subtitleText.getText().toString(), subtitle)) {
            subtitleText.setText(subtitle);
        }
    }
}
