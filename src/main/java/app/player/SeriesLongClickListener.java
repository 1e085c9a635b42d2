/*
 * Long-press counterpart of the card's menu-key handler. It records and reports the card's key,
 * opens the menu only for cards that have an entry, and consumes the press.
 */
package app.player;

import android.view.View;
import android.widget.LinearLayout;

public final class SeriesLongClickListener implements View.OnLongClickListener {
    public final Card card;
    public final LinearLayout container;
    public final String key;
    public final HomeScreen owner;

    public SeriesLongClickListener(HomeScreen owner, String key, Card card, LinearLayout container) {
        this.owner = owner;
        this.key = key;
        this.card = card;
        this.container = container;
    }

    @Override
    public final boolean onLongClick(View view) {
        // The focus state is updated even for a card without an entry.
        owner.focusedKey = key;
        owner.focusTracker.invoke(key);
        SeriesEntry seriesEntry = card.entry;
        if (seriesEntry != null) {
            owner.menuHandler.invoke(seriesEntry.series, container);
        }
        return true;
    }
}
