package app.player;

import android.graphics.Rect;
import android.view.Gravity;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

/**
 * The episodes of a detail, 20 a page (5 across, 4 down), with 上一页 / 下一页 and a 跳集 button
 * that opens the jump keypad (ActionTask kind 0). Picking a cell hands its 0-based index to onPick.
 */
public final class EpisodeGrid extends LinearLayout {
    /**
     * With 5 columns a full page is 4 rows.
     */
    public static final int PAGE_SIZE = 20;

    public final DetailHost host;
    /** Compact cells (the player's picker) show the bare number instead of "第 N 集". */
    public final boolean compact;
    public final Function1 onPick;
    /** The episode marked as current (playing or last watched). */
    public final int currentIndex;
    /** The episode whose cell has focus, or is to get it on the next render. */
    public int focusIndex;
    public int page;
    public final LinearLayout pager;
    public final TextView pageLabel;
    public final GridLayout cells;

    public EpisodeGrid(DetailHost host, int currentIndex, boolean compact, Function1 onPick) {
        super(host.activity);
        this.host = host;
        this.compact = compact;
        this.onPick = onPick;
        this.currentIndex = currentIndex;
        int count = episodeCount();
        // Clamped into the episode range: current 45 with 30 episodes gives 29, on page 1; with no
        // episodes count - 1 is -1 and max gives 0.
        this.focusIndex = Math.max(0, Math.min(currentIndex, count - 1));
        this.page = focusIndex / PAGE_SIZE;
        setOrientation(VERTICAL);

        pager = new LinearLayout(host.activity);
        pager.setGravity(Gravity.CENTER_VERTICAL);
        TextView previous = createButton("上一页");
        previous.setOnClickListener(view -> turnPage(-1));
        pager.addView(previous, new LayoutParams(dp(88), dp(38)));
        pageLabel = new TextView(host.activity);
        pageLabel.setTextSize(14.0f);
        pageLabel.setTextColor(Theme.TEXT_SECONDARY);
        pageLabel.setGravity(Gravity.CENTER);
        pager.addView(pageLabel, new LayoutParams(0, -2, 1.0f));
        TextView next = createButton("下一页");
        next.setOnClickListener(view -> turnPage(1));
        pager.addView(next, new LayoutParams(dp(88), dp(38)));
        TextView jump = createButton("跳集");
        // The keypad returns through PageIndexSetter kind 0, which moves focus and page here.
        Ref.ObjectRef jumpRef = new Ref.ObjectRef();
        jumpRef.element = jump;
        jump.setOnClickListener(new ClickHandler(new ActionTask(this, jumpRef, 0), 0));
        LayoutParams jumpParams = new LayoutParams(dp(88), dp(38));
        jumpParams.leftMargin = dp(8);
        pager.addView(jump, jumpParams);
        LayoutParams pagerParams = new LayoutParams(-1, -2);
        pagerParams.bottomMargin = dp(8);
        addView(pager, pagerParams);

        cells = new GridLayout(host.activity);
        cells.setColumnCount(5);
        addView(cells, new LayoutParams(-2, -2));
        // Built without taking focus; render() is what moves focus onto the focusIndex cell.
        build(false);
    }

    public final int episodeCount() {
        return host.detail.episodes.size();
    }

    public final int pageCount() {
        return Math.max(1, (episodeCount() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** Redraws the page and focuses the focusIndex cell (after a jump or a page turn). */
    public final void render() {
        build(true);
    }

    public final void turnPage(int delta) {
        // Clamped to the page range; at either end the target equals page and nothing is rebuilt.
        int target = Math.max(0, Math.min(pageCount() - 1, page + delta));
        if (target == page) return;
        page = target;
        // A page turn focuses the page's first cell: turning to page 2 gives index 40.
        focusIndex = page * PAGE_SIZE;
        render();
    }

    private void build(boolean takeFocus) {
        int count = episodeCount();
        int pages = pageCount();
        // Clamped again in case the episode count changed since page was set.
        page = Math.max(0, Math.min(pages - 1, page));
        pageLabel.setText("第 " + (page + 1) + " / " + pages + " 页 · 共 " + count + " 集");
        // A page button with nowhere to go is skipped by focus as well.
        pager.getChildAt(0).setEnabled(page > 0);
        pager.getChildAt(0).setFocusable(page > 0);
        pager.getChildAt(2).setEnabled(page < pages - 1);
        pager.getChildAt(2).setFocusable(page < pages - 1);
        cells.removeAllViews();
        int start = page * PAGE_SIZE;
        int end = Math.min(count, start + PAGE_SIZE);
        TextView focusCell = null;
        for (int index = start; index < end; index++) {
            TextView cell = new TextView(host.activity);
            // Labels are 1-based while the tag and onPick get the 0-based index.
            cell.setText(compact ? String.valueOf(index + 1) : "第 " + (index + 1) + " 集");
            cell.setTextSize(compact ? 16.0f : 15.0f);
            cell.setGravity(Gravity.CENTER);
            cell.setFocusable(true);
            cell.setClickable(true);
            cell.setTag(Integer.valueOf(index));
            styleCell(cell, compact, index == currentIndex, false);
            cell.setOnFocusChangeListener(new FocusHandler(cell, compact, this));
            Integer chosen = Integer.valueOf(index);
            cell.setOnClickListener(view -> onPick.invoke(chosen));
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = dp(compact ? 64 : 104);
            params.height = dp(compact ? 44 : 48);
            params.setMargins(dp(4), dp(4), dp(4), dp(4));
            cells.addView(cell, params);
            // When focusIndex lies on another page no cell matches, and the first cell of this
            // page takes focus.
            if (index == focusIndex) focusCell = cell;
        }
        if (takeFocus) {
            View target = focusCell != null ? focusCell : (cells.getChildCount() > 0 ? cells.getChildAt(0) : null);
            if (target != null) target.requestFocus();
        }
    }

    /** Focus given to the grid as a whole goes to the focusIndex cell, not the first button. */
    @Override
    public boolean requestFocus(int direction, Rect previouslyFocusedRect) {
        for (int i = 0; i < cells.getChildCount(); i++) {
            View cell = cells.getChildAt(i);
            // Comparing through Integer.equals leaves views without an Integer tag unmatched.
            if (Integer.valueOf(focusIndex).equals(cell.getTag()) && cell.requestFocus()) return true;
        }
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /** A focused cell is lit and becomes the grid's focus index (where the keypad starts). */
    public static void onCellFocus(TextView cell, boolean compact, EpisodeGrid grid, boolean focused) {
        Object tag = cell.getTag();
        // A cell without an Integer tag gets -1, which neither marks it current nor moves
        // focusIndex.
        int index = tag instanceof Integer ? ((Integer) tag).intValue() : -1;
        styleCell(cell, compact, index == grid.currentIndex, focused);
        if (focused && index >= 0) {
            grid.focusIndex = index;
        }
    }

    private static void styleCell(TextView cell, boolean compact, boolean current, boolean focused) {
        int fill = focused ? Theme.ACCENT : (current ? Theme.SURFACE_VARIANT : Theme.SURFACE);
        int border = focused ? Theme.TEXT_PRIMARY : (current ? Theme.ACCENT : Theme.BORDER);
        cell.setBackground(Theme.rounded(Theme.INSTANCE, cell.getContext(), fill, border, compact ? 0 : 8));
        cell.setTextColor(current && !focused ? Theme.ACCENT : Theme.TEXT_PRIMARY);
    }

    private TextView createButton(String text) {
        TextView button = new TextView(host.activity);
        button.setText(text);
        button.setTextSize(14.0f);
        button.setTextColor(Theme.TEXT_PRIMARY);
        button.setGravity(Gravity.CENTER);
        button.setFocusable(true);
        button.setClickable(true);
        button.setBackground(Theme.rounded(Theme.INSTANCE, host.activity, Theme.SURFACE, Theme.BORDER, 8));
        button.setOnFocusChangeListener((view, focused) -> view.setBackground(Theme.rounded(Theme.INSTANCE, host.activity,
                focused ? Theme.ACCENT : Theme.SURFACE, focused ? Theme.TEXT_PRIMARY : Theme.BORDER, 8)));
        return button;
    }

    private int dp(int value) {
        // Rounds to nearest: 10 dp at density 1.75 is 17.5, stored as 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
