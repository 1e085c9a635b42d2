/*
 * Reacts when focus moves onto or off one home-screen card by restyling the card. When the card
 * gains focus, it also updates the shared HomeScreen state. Losing focus only swaps the
 * background.
 */
package app.player;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.LinearLayout;

import kotlin.jvm.internal.Intrinsics;

public final class CardFocusListener implements View.OnFocusChangeListener {
    public final LinearLayout block;
    public final Card card;
    public final LinearLayout container;
    public final int index;
    public final String key;
    public final HomeScreen owner;
    public final Shelf shelf;

    public CardFocusListener(LinearLayout container, HomeScreen owner, String key, Card card, Shelf shelf, int index, LinearLayout block) {
        this.container = container;
        this.owner = owner;
        this.key = key;
        this.card = card;
        this.shelf = shelf;
        this.index = index;
        this.block = block;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        String shelfKey = shelf.key;
        HomeScreen homeScreen = owner;
        GradientDrawable drawable = homeScreen.cardBackground(hasFocus);
        LinearLayout cardView = container;
        cardView.setBackground(drawable);
        if (hasFocus) {
            String cardKey = key;
            homeScreen.focusedKey = cardKey;
            homeScreen.focusTracker.invoke(cardKey);
            SeriesEntry seriesEntry = card.entry;
            // A card without an entry leaves the header showing whatever it last bound.
            if (seriesEntry != null) {
                homeScreen.header.bind(seriesEntry.series, seriesEntry.label);
            }
            if (!homeScreen.suppressScroll) {
                homeScreen.stopScrolling();
                // A shelf scroll is posted only when focus crosses into a different shelf. Moving
                // along the same shelf just stops any scroll in progress.
                if (!Intrinsics.areEqual(homeScreen.lastShelfKey, shelfKey)) {
                    homeScreen.scroller.post(new ShelfScrollTask(homeScreen, index, cardView, block, 0));
                }
            }
            // This is set after the comparison above and even when scrolling is suppressed, so the
            // next focus change compares against this card's shelf.
            homeScreen.lastShelfKey = shelfKey;
        }
    }
}
