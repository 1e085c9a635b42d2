/*
 * Restyles a catalog card in MainActivity when the card gains or loses focus. Gaining focus also
 * records the series id as the focus tag, loads the cover, binds the info panel and scrolls the
 * row into view unless told not to.
 */
package app.player;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import app.catalog.Series;
import com.hongguotv.nativeapp.MainActivity;
import ui.ScrollTask;
import kotlin.jvm.internal.Ref;

public final class MainFocusListener implements View.OnFocusChangeListener {
    public final MainActivity activity;
    public final HeaderView infoPanel;
    public final Ref.BooleanRef skipScroll;
    public final ImageView image;
    public final LinearLayout container;
    public final LinearLayout row;
    public final ScrollView scroll;
    public final Series series;

    public MainFocusListener(LinearLayout container, MainActivity activity, Series series, ImageView image, HeaderView infoPanel, Ref.BooleanRef skipScroll, ScrollView scroll, LinearLayout row) {
        this.container = container;
        this.activity = activity;
        this.series = series;
        this.image = image;
        this.infoPanel = infoPanel;
        this.skipScroll = skipScroll;
        this.scroll = scroll;
        this.row = row;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        // A focused card uses the surface-variant fill with the accent color. An unfocused card
        // uses the plain surface fill and passes 0 in the accent's place.
        container.setBackground(Theme.rounded(Theme.INSTANCE, activity, hasFocus ? Theme.SURFACE_VARIANT : Theme.SURFACE, hasFocus ? Theme.ACCENT : 0, 8));
        if (hasFocus) {
            activity.focusTag = series.id;
            activity.bindArtwork(image, series.cover);
            infoPanel.bind(series, activity.buildStatusText(series));
            // skipScroll is a shared Ref, so its value is read at each focus change and can be
            // switched after this listener is built.
            if (!skipScroll.element) {
                scroll.post(new ScrollTask(scroll, row, 7));
            }
        }
    }
}
