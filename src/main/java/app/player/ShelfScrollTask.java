package app.player;

import android.view.View;
import android.widget.LinearLayout;

/**
 * Posted when focus enters another shelf: scrolls the home screen so that shelf's block is at the
 * top (the first shelf scrolls back to 0) and marks its row active. It scrolls smoothly (the one
 * caller, CardFocusListener, passes kind 0).
 */
public final class ShelfScrollTask implements Runnable {
    public final HomeScreen screen;
    public final int index;
    public final LinearLayout card;
    public final LinearLayout block;
    public final int kind;
    /** The render this task belongs to; a later render makes it stale. */
    public final int generation;

    public ShelfScrollTask(HomeScreen screen, int index, LinearLayout card, LinearLayout block, int kind) {
        this.screen = screen;
        this.index = index;
        this.card = card;
        this.block = block;
        this.kind = kind;
        // Captured when the task is posted, not when it runs, so a render in between makes the
        // task stale.
        this.generation = screen.generation;
    }

    @Override
    public final void run() {
        HomeScreen screen = this.screen;
        // A shelf from an older render is no longer on screen.
        if (screen.generation != generation || block.getParent() == null) return;
        // With dp(4) at 8 px, a block whose top is 300 scrolls to 292. A block nearer the top than
        // 8 px clamps to 0.
        int top = index == 0 ? 0 : Math.max(0, block.getTop() - screen.dp(4));
        screen.scrollView.smoothScrollTo(0, top);
        for (Object item : screen.rows) {
            Row row = (Row) item;
            if (row.block == block) {
                screen.setActiveRow(row);
                break;
            }
        }
        // The row scrolls sideways on its own as focus moves; this only makes sure the focused
        // card is not cut off at either edge.
        View parent = (View) card.getParent();
        if (parent != null && parent.getParent() instanceof android.widget.HorizontalScrollView) {
            android.widget.HorizontalScrollView horizontal = (android.widget.HorizontalScrollView) parent.getParent();
            int left = card.getLeft();
            int right = card.getRight();
            int scrollX = horizontal.getScrollX();
            int width = horizontal.getWidth();
            // A card cut off on the left aligns its left edge with the view's left edge.
            if (left < scrollX) {
                horizontal.smoothScrollTo(left, 0);
            } else if (width > 0 && right > scrollX + width) {
                horizontal.smoothScrollTo(right - width, 0);
            }
        }
    }
}
