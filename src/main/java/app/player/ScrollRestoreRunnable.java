package app.player;

import android.view.View;

import java.util.ArrayList;

/**
 * Restores row scroll positions and the active row; kind 1 first refreshes the rows
 * and then posts a kind 0 run. Runs are ignored once the header's generation changed.
 */
public final class ScrollRestoreRunnable implements Runnable {
    public final HomeScreen host;
    public final int position;
    public final int kind;
    public final boolean restoreFocus;
    public final View target;
    public final Position scrollState;

    public /* synthetic */ ScrollRestoreRunnable(HomeScreen header, int position, Position scrollState, boolean restoreFocus, View target, int i) {
        this.kind = i;
        this.host = header;
        this.position = position;
        this.scrollState = scrollState;
        this.restoreFocus = restoreFocus;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                HomeScreen header = this.host;
                int expected = this.position;
                // A changed generation means a newer restore began; this run then does nothing,
                // including finishRestore.
                if (header.generation == expected) {
                    Position position = this.scrollState;
                    ArrayList arrayList = header.rows;
                    Row row = null;
                    if (position != null) {
                        int size = arrayList.size();
                        for (int i = 0; i < size; i++) {
                            Row current = (Row) arrayList.get(i);
                            Integer num = (Integer) position.horizontal.get(current.key);
                            // Rows with no saved offset are scrolled back to 0.
                            current.horizontal.scrollTo(num != null ? num.intValue() : 0, 0);
                        }
                        header.scrollView.scrollTo(0, position.vertical);
                        int rowCount = arrayList.size();
                        // After scrolling, the first row holding a focused card becomes active.
                        int i = 0;
                        while (true) {
                            if (i >= rowCount) {
                                break;
                            }
                            Row candidate = (Row) arrayList.get(i);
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
                            header.setActiveRow(row);
                        }
                    }
                    // restoring is cleared before focus handling and finishRestore.
                    header.restoring = false;
                    // With no saved positions, the row whose card is the target becomes active
                    // when restoreFocus is set.
                    if (this.restoreFocus && position == null) {
                        Object target = this.target;
                        int rowCount = arrayList.size();
                        for (int i = 0; i < rowCount; i++) {
                            Row candidate = (Row) arrayList.get(i);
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
                            header.setActiveRow(row);
                        }
                    }
                    header.finishRestore();
                    break;
                }
                break;
            default:
                HomeScreen header2 = this.host;
                int expected2 = this.position;
                if (header2.generation == expected2) {
                    // Refreshes now and queues the kind 0 run on the view, so scrolling happens in
                    // a later message after refreshRows returns.
                    header2.refreshRows();
                    // Carries the same generation, so a restore started in between still cancels
                    // it.
                    header2.post(new ScrollRestoreRunnable(header2, expected2, this.scrollState, this.restoreFocus, this.target, 0));
                    break;
                }
                break;
        }
    }
}
