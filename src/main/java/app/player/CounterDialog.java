package app.player;

import android.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.IntConsumer;

import app.catalog.TvTools;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * A choice dialog that shows its items 20 a page, with 上一页/下一页 when there is more than one
 * page. Picking an item closes the dialog and passes the item's index in the full list.
 */
public final class CounterDialog {
    /**
     * Offset, end of page and pageCount all derive from this size, so they stay consistent.
     */
    public static final int PAGE_SIZE = 20;

    public final TvTools tools;
    public final List<String> items;
    public final AlertDialog dialog;
    public final LinearLayout list;
    public final LinearLayout pager;
    /** Index of the first item shown; always page * 20 after render. */
    public int offset;
    public int page;
    /** Gets the chosen index (in the full list). */
    public IntConsumer onSelect;
    /** Runs once when the dialog closes, however it was closed. */
    public Runnable onClose;

    public CounterDialog(TvTools tools, String title, List<String> items, Function1 callback, String extraLabel, Function0 extraAction) {
        this.tools = tools;
        // Copied so later changes to the caller's list cannot shift indexes under pages already
        // shown.
        this.items = new ArrayList<>(items);
        LinearLayout root = new LinearLayout(tools.activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(tools.dp(16), tools.dp(8), tools.dp(16), tools.dp(4));
        ScrollView scroll = new ScrollView(tools.activity);
        list = new LinearLayout(tools.activity);
        list.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(list, new ScrollView.LayoutParams(-1, -2));
        // Height 0 with weight 1 gives the list only the space the pager leaves, so the pager
        // stays on screen with long lists.
        root.addView(scroll, new LinearLayout.LayoutParams(-1, 0, 1.0f));
        pager = new LinearLayout(tools.activity);
        pager.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams pagerParams = new LinearLayout.LayoutParams(-1, -2);
        pagerParams.topMargin = tools.dp(8);
        root.addView(pager, pagerParams);
        AlertDialog.Builder builder = new AlertDialog.Builder(tools.activity).setTitle(title).setView(root);
        // The neutral button appears only when both a label and an action are given.
        if (extraLabel != null && extraAction != null) {
            builder.setNeutralButton(extraLabel, new DialogClickListener(1, extraAction));
        }
        dialog = builder.create();
        // Closing first lets the callback open its own dialog (a confirm, say) in its place.
        onSelect = index -> {
            dialog.dismiss();
            callback.invoke(Integer.valueOf(index));
        };
        // Until the tools hand in their own close step, closing just stops tracking this dialog.
        onClose = () -> {
            if (tools.activeDialog == dialog) tools.activeDialog = null;
        };
        // The listener reads onClose at dismiss time, so a close step assigned after construction
        // is the one that runs.
        dialog.setOnDismissListener(new CloseOrRefocusListener(0, this));
    }

    public final int pageCount() {
        // Ceiling division: 41 items give (41 + 19) / 20 = 3 pages; an empty list still counts as
        // 1 page.
        return Math.max(1, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** Shows the current page; a page outside the list is pulled back to the nearest one. */
    public final void render() {
        int pages = pageCount();
        // Clamped low first, then high; since pages is at least 1, page always ends within
        // 0..pages-1.
        if (page < 0) page = 0;
        if (page > pages - 1) page = pages - 1;
        offset = page * PAGE_SIZE;
        // Which pager button had focus, read before the buttons are rebuilt.
        View focusedButton = pager.findFocus();
        // Matched by text because the buttons are recreated below and the old view is gone.
        String focusedText = focusedButton instanceof TextView ? ((TextView) focusedButton).getText().toString() : null;
        list.removeAllViews();
        int end = Math.min(items.size(), offset + PAGE_SIZE);
        TextView first = null;
        for (int index = offset; index < end; index++) {
            TextView row = createButton(items.get(index), 16.0f);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(tools.dp(14), 0, tools.dp(14), 0);
            // Rows carry their full-list index (offset-based), not the index within the page.
            row.setOnClickListener(new ClickHandler(new ActivityActionTask(index, 2, this), 0));
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(-1, tools.dp(44));
            params.bottomMargin = tools.dp(4);
            list.addView(row, params);
            if (first == null) first = row;
        }
        if (items.isEmpty()) {
            list.addView(tools.createMessageView("暂无内容", 16.0f));
        }
        pager.removeAllViews();
        if (pages > 1) {
            TextView previous = createButton("上一页", 15.0f);
            // Disabled and unfocusable on the first page, so the D-pad skips the button.
            previous.setEnabled(page > 0);
            previous.setFocusable(page > 0);
            previous.setOnClickListener(new ClickHandler(new CounterActionTask(this, 1), 0));
            pager.addView(previous, new LinearLayout.LayoutParams(tools.dp(96), tools.dp(40)));
            TextView label = new TextView(tools.activity);
            label.setText("第 " + (page + 1) + " / " + pages + " 页");
            label.setTextColor(Theme.TEXT_SECONDARY);
            label.setTextSize(14.0f);
            label.setGravity(Gravity.CENTER);
            pager.addView(label, new LinearLayout.LayoutParams(0, -2, 1.0f));
            TextView next = createButton("下一页", 15.0f);
            next.setEnabled(page < pages - 1);
            next.setFocusable(page < pages - 1);
            next.setOnClickListener(new ClickHandler(new CounterActionTask(this, 2), 0));
            pager.addView(next, new LinearLayout.LayoutParams(tools.dp(96), tools.dp(40)));
        }
        // Added on every render, even with one page, so a single-page dialog still has a way to
        // close from the keys.
        TextView close = createButton("关闭", 15.0f);
        close.setOnClickListener(new ClickHandler(new CounterActionTask(this, 0), 0));
        LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams(tools.dp(80), tools.dp(40));
        closeParams.leftMargin = tools.dp(8);
        pager.addView(close, closeParams);
        // A page change from the pager keeps focus on the same button while it is still usable;
        // otherwise the first item of the page takes it.
        boolean kept = false;
        for (int i = 0; focusedText != null && i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            // A button that just became unfocusable (下一页 on reaching the last page) is not
            // matched, and focus falls to the first row.
            if (child instanceof TextView && child.isFocusable() && focusedText.equals(((TextView) child).getText().toString())) {
                kept = child.requestFocus();
                break;
            }
        }
        if (!kept && first != null && !first.requestFocus()) {
            // Just shown, the rows are not attached yet and a host in touch mode refuses them
            // focus; once attached they take it (else the scroll view would hold it).
            TextView target = first;
            target.post(target::requestFocus);
        }
    }

    private TextView createButton(String text, float sizeSp) {
        TextView button = tools.createKey(text);
        button.setTextSize(sizeSp);
        return button;
    }
}
