package ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Posted after a focus change so it runs after layout: scrolls a vertical list to a row. It scrolls
 * only as far as needed to show the row with a 12dp margin, so the rows next to it peek in. The
 * one caller (MainFocusListener) passes kind 7, list items.
 */
public final class ScrollTask implements Runnable {
    public final ScrollView scroll;
    public final View row;
    public final int kind;

    public ScrollTask(ScrollView scroll, View row, int kind) {
        this.scroll = scroll;
        this.row = row;
        this.kind = kind;
    }

    @Override
    public final void run() {
        if (!row.isAttachedToWindow()) return;
        // The row's top relative to the scroll view's content, through any nested containers.
        int top = 0;
        View view = row;
        while (view != null && view != scroll) {
            top += view.getTop();
            if (!(view.getParent() instanceof View)) return;
            view = (View) view.getParent();
            if (view == scroll) break;
            if (!(view instanceof ViewGroup)) return;
        }
        if (view != scroll) return;
        top -= scroll.getChildCount() > 0 ? scroll.getChildAt(0).getTop() : 0;
        int margin = (int) (12 * scroll.getResources().getDisplayMetrics().density + 0.5f);
        int bottom = top + row.getHeight();
        int scrollY = scroll.getScrollY();
        int height = scroll.getHeight() - scroll.getPaddingTop() - scroll.getPaddingBottom();
        if (top - margin < scrollY) {
            scroll.smoothScrollTo(0, Math.max(0, top - margin));
        } else if (height > 0 && bottom + margin > scrollY + height) {
            scroll.smoothScrollTo(0, bottom + margin - height);
        }
    }
}
