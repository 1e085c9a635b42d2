package app.player;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

/**
 * Restyles a card on focus change; on gain it records focus, updates the header and may scroll its
 * shelf into view.
 */
public final class CardFocusListener implements View.OnFocusChangeListener {
    public final LinearLayout block;
    public final Card card;
    public final LinearLayout container;
    public final int index;
    public final String key;
    public final HomeScreen owner;
    public final Shelf shelf;

    public CardFocusListener(LinearLayout linearLayout, HomeScreen homeScreen, String str, Card entry, Shelf shelf2, int i, LinearLayout linearLayout2) {
        this.container = linearLayout;
        this.owner = homeScreen;
        this.key = str;
        this.card = entry;
        this.shelf = shelf2;
        this.index = i;
        this.block = linearLayout2;
    }

    @Override
    public final void onFocusChange(View view, boolean z) {
        String str = shelf.key;
        HomeScreen homeScreen = owner;
        GradientDrawable drawable = homeScreen.cardBackground(z);
        LinearLayout linearLayout = container;
        linearLayout.setBackground(drawable);
        if (z) {
            String str2 = key;
            homeScreen.focusedKey = str2;
            homeScreen.focusTracker.invoke(str2);
            SeriesEntry seriesEntry = card.entry;
            if (seriesEntry != null) {
                homeScreen.header.bind(seriesEntry.series, seriesEntry.label);
            }
            // While suppressScroll is set, focus changes do not move the scroller.
            if (!homeScreen.suppressScroll) {
                homeScreen.stopScrolling();
                // The shelf scroll is posted only when focus enters a different shelf, not when
                // moving within one.
                if (!Intrinsics.areEqual(homeScreen.lastShelfKey, str)) {
                    homeScreen.scroller.post(new ShelfScrollTask(homeScreen, index, linearLayout, block, 0));
                }
            }
            // Updated even when scrolling is suppressed, so the next shelf change is still
            // detected.
            homeScreen.lastShelfKey = str;
        }
    }
}
