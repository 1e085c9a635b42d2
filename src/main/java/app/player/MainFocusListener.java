package app.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.catalog.Series;
import com.hongguotv.nativeapp.MainActivity;
import ui.ScrollTask;
import kotlin.jvm.internal.Ref;

/**
 * Restyles a main list item on focus change; on gain it records focus, loads the cover, fills the
 * info panel and may scroll the row into view.
 */
public final class MainFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final HeaderView adapter;
    public final Ref.BooleanRef flags;
    public final ImageView image;
    public final LinearLayout container;
    public final LinearLayout row;
    public final ScrollView scroll;
    public final Series series;

    public MainFocusListener(LinearLayout linearLayout, MainActivity mainActivity, Series series, ImageView imageView, HeaderView infoPanel, Ref.BooleanRef focusState, ScrollView scrollView, LinearLayout linearLayout2) {
        this.container = linearLayout;
        this.activity = mainActivity;
        this.series = series;
        this.image = imageView;
        this.adapter = infoPanel;
        this.flags = focusState;
        this.scroll = scrollView;
        this.row = linearLayout2;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        int i = MainActivity.DEFAULT_ORIENTATION;
        // Focused items get the variant surface and accent border; unfocused ones use the plain
        // surface with border color 0.
        container.setBackground(Theme.rounded(Theme.INSTANCE, activity, z ? Theme.SURFACE_VARIANT : Theme.SURFACE, z ? Theme.ACCENT : 0, 8));
        if (z) {
            activity.focusTag = series.id;
            activity.bindArtwork(image, series.cover);
            adapter.bind(series, activity.buildStatusText(series));
            // When the flag is set the list is not scrolled, leaving the position as it is.
            if (!flags.element) {
                // Posted so the scroll runs after the current layout pass.
                scroll.post(new ScrollTask(scroll, row, 7));
            }
        }
    }
}
