/*
 * Kind 0 applies a saved Position. Each row's horizontal offset is looked up by row key, then the
 * vertical scroll is set, then the row holding a focused card is made active. With no Position and
 * restoreFocus set, kind 0 instead activates the row whose card view is target. In both cases it
 * then clears the host's restoring flag and calls finishRestore. Any kind other than 0 behaves as
 * kind 1: it refreshes the rows and posts a new kind 0 run with the same values.
 */
package app.player;

import android.view.View;

import java.util.ArrayList;

/**
 * Restores row scroll positions and the active row; kind 1 first refreshes the rows
 * and then posts a kind 0 run. Runs are ignored once the header's generation changed.
 */
public final class ScrollRestoreRunnable implements Runnable {
    public final HomeScreen host;
    /**
     * Snapshot of host.generation at creation. A mismatch at run time skips everything, including
     * the restoring reset and finishRestore.
     */
    public final int generation;
    public final int kind;
    public final boolean restoreFocus;
    public final View target;
    public final Position scrollState;

    public /* synthetic */ ScrollRestoreRunnable(HomeScreen host, int generation, Position scrollState, boolean restoreFocus, View target, int kind) {
        this.kind = kind;
        this.host = host;
        this.generation = generation;
        this.scrollState = scrollState;
        this.restoreFocus = restoreFocus;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HomeScreen home = this.host;
                int expected = this.generation;
                if (home.generation == expected) {
                    Position saved = this.scrollState;
                    ArrayList rows = home.rows;
                    Row row = null;
                    if (saved != null) {
                        int size = rows.size();
                        for (int i = 0; i < size; i++) {
                            Row current = (Row) rows.get(i);
                            Integer offset = (Integer) saved.horizontal.get(current.key);
                            // Rows with no saved offset are scrolled back to 0 instead of being
                            // left where they are.
                            current.horizontal.scrollTo(offset != null ? offset.intValue() : 0, 0);
                        }
                        home.scrollView.scrollTo(0, saved.vertical);
                        int rowCount = rows.size();
                        int i = 0;
                        while (true) {
                            if (i >= rowCount) {
                                break;
                            }
                            Row candidate = (Row) rows.get(i);
                            ArrayList cards = candidate.cards;
                            if (!cards.isEmpty()) {
                                int cardCount = cards.size();
                                int j = 0;
                                while (true) {
                                    if (j >= cardCount) {
                                        break;
                                    }
                                    Object card = cards.get(j);
                                    j++;
                                    if (((Card) card).view.hasFocus()) {
                                        row = candidate;
                                        break;
                                    }
                                }
                                if (row != null) {
                                    break;
                                }
                            }
                            i++;
                        }
                        if (row != null) {
                            home.setActiveRow(row);
                        }
                    }
                    home.restoring = false;
                    // Runs only without a saved Position, when row is still null, so this search
                    // cannot override a row found from focus.
                    if (this.restoreFocus && saved == null) {
                        Object target = this.target;
                        int rowCount = rows.size();
                        for (int i = 0; i < rowCount; i++) {
                            Row candidate = (Row) rows.get(i);
                            ArrayList cards = candidate.cards;
                            if (!cards.isEmpty()) {
                                int cardCount = cards.size();
                                int j = 0;
                                while (true) {
                                    if (j >= cardCount) {
                                        break;
                                    }
                                    Object card = cards.get(j);
                                    j++;
                                    // Matches by view identity, so target must be one of the
                                    // cards' own view objects.
                                    if (((Card) card).view == target) {
                                        row = candidate;
                                        break;
                                    }
                                }
                                if (row != null) {
                                    break;
                                }
                            }
                        }
                        if (row != null) {
                            home.setActiveRow(row);
                        }
                    }
                    // Called after restoring is cleared, whether or not a row was activated.
                    home.finishRestore();
                    break;
                }
                break;
            default:
                HomeScreen screen = this.host;
                int generation = this.generation;
                if (screen.generation == generation) {
                    screen.refreshRows();
                    // Passes the same generation on, so a generation change between the two posts
                    // cancels the kind 0 run.
                    screen.post(new ScrollRestoreRunnable(screen, generation, this.scrollState, this.restoreFocus, this.target, 0));
                    break;
                }
                break;
        }
    }
}
