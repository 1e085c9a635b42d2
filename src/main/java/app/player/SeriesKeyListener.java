/*
 * Handles the menu key on a HomeScreen card. On release it makes the card the focused one,
 * notifies the focus tracker and, if the card has an entry, opens the menu for that series.
 */
package app.player;

import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;

public final class SeriesKeyListener implements View.OnKeyListener {
    public final Card card;
    public final LinearLayout container;
    public final String key;
    public final HomeScreen owner;

    public SeriesKeyListener(HomeScreen owner, String key, Card card, LinearLayout container) {
        this.owner = owner;
        this.key = key;
        this.card = card;
        this.container = container;
    }

    @Override
    public final boolean onKey(View view, int keyCode, KeyEvent event) {
        // 82 is the menu key; the menu opens when the key is released.
        if (keyCode != 82) {
            return false;
        }
        if (event.getAction() == 1) {
            owner.focusedKey = key;
            owner.focusTracker.invoke(key);
            SeriesEntry seriesEntry = card.entry;
            if (seriesEntry != null) {
                owner.menuHandler.invoke(seriesEntry.series, container);
            }
        }
        // Both the press and the release are consumed, so the menu key never falls through. Other
        // keys return false.
        return true;
    }
}
