package app.player;

import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import app.catalog.Series;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

/**
 * The home screen: the focused series' header, a refresh button, and shelves (resume, updates,
 * later, hot) of cards that scroll sideways, stacked in a vertical scroller. A render replaces all
 * shelves and then restores scroll offsets and focus in two posted steps (ScrollRestoreRunnable);
 * each render bumps generation so steps of an older render do nothing.
 */
public final class HomeScreen extends LinearLayout {
    /** The generation before the first render. */
    public static final int DEFAULT_STATE = 0;

    public final MainActivity activity;
    /** Gets the key of the card that took focus or opened a menu (the activity's focus tag). */
    public final Function1 focusTracker;
    /** (ImageView, cover url): loads a card's cover. */
    public final Function2 imageBinder;
    /** (Series, anchor view): opens the item menu. */
    public final Function2 menuHandler;
    public final HeaderView header;
    public final TextView refresh;
    public final ScrollView scrollView;
    /** The view shelf scrolls are posted to; it is the vertical scroller. */
    public final ScrollView scroller;
    public final LinearLayout shelfList;
    /** One Row per shown shelf, top to bottom. */
    public final ArrayList rows = new ArrayList();
    public Row activeRow;
    public String focusedKey = "";
    public String focusedTag = "";
    /** The shelf that held focus last; a focus move into another shelf scrolls it into view. */
    public String lastShelfKey;
    /**
     * Compared by posted restore steps against the value captured at their render.
     */
    public int generation = DEFAULT_STATE;
    /** True from a render until its scroll offsets are restored. */
    public boolean restoring;
    /** While set, card focus changes do not scroll (set during a render and its restore). */
    public boolean suppressScroll;
    /** Cards across one screen width; sets the card width. */
    public int columns = 6;

    public HomeScreen(MainActivity activity, Function1 focusTracker, Function2 imageBinder, Function2 menuHandler) {
        super(activity);
        this.activity = activity;
        this.focusTracker = focusTracker;
        this.imageBinder = imageBinder;
        this.menuHandler = menuHandler;
        setOrientation(VERTICAL);
        header = new HeaderView(activity);
        addView(header, new LayoutParams(-1, -2));

        LinearLayout bar = new LinearLayout(activity);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        refresh = new TextView(activity);
        refresh.setText("刷新热门");
        refresh.setTextSize(14.0f);
        refresh.setTextColor(Theme.TEXT_PRIMARY);
        refresh.setGravity(Gravity.CENTER);
        refresh.setPadding(dp(14), 0, dp(14), 0);
        refresh.setFocusable(true);
        refresh.setClickable(true);
        refresh.setTag("home:refresh");
        refresh.setBackground(focusBackground(false));
        refresh.setOnFocusChangeListener(new FocusBackgroundListener(refresh, this, 0));
        // Reloading the home screen also refetches the hot list.
        refresh.setOnClickListener(new ActivityClickListener(activity, 0));
        bar.addView(refresh, new LayoutParams(-2, dp(36)));
        LayoutParams barParams = new LayoutParams(-1, -2);
        barParams.bottomMargin = dp(8);
        addView(bar, barParams);

        scrollView = new ScrollView(activity);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setFillViewport(true);
        scroller = scrollView;
        shelfList = new LinearLayout(activity);
        shelfList.setOrientation(VERTICAL);
        shelfList.setPadding(0, dp(4), 0, dp(24));
        scrollView.addView(shelfList, new ScrollView.LayoutParams(-1, -2));
        addView(scrollView, new LayoutParams(-1, 0, 1.0f));
    }

    public final int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    public final TextView getRefresh() {
        return refresh;
    }

    /**
     * Replaces the shelves. focusKey names the card to focus (a card key "shelf:id"); restore,
     * when given, brings back a saved position (its focus wins over focusKey). takeFocus moves
     * focus onto the target card.
     */
    public final void render(List<Shelf> shelves, String focusKey, boolean takeFocus, int columns, Position restore) {
        generation++;
        // Captured so the posted step can tell whether a newer render has replaced this one.
        int expected = generation;
        // Cleared by finishRestore once the posted steps have run.
        restoring = true;
        // Focus moves made by the rebuild itself must not start shelf scrolls.
        suppressScroll = true;
        stopScrolling();
        this.columns = Math.max(1, columns);
        rows.clear();
        // The old rows are gone, so nothing may still point at them.
        activeRow = null;
        lastShelfKey = null;
        shelfList.removeAllViews();

        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0; the screen width minus 48 dp stands in.
        if (available <= 0) available = getResources().getDisplayMetrics().widthPixels - dp(48);
        int gap = dp(12);
        // With 1000 px available, a 12 px gap and 6 columns: (1000 - 60) / 6 = 156 px per card,
        // never under 60 dp.
        int cardWidth = Math.max(dp(60), (available - gap * (this.columns - 1)) / this.columns);
        // Portrait 3:4 covers: a 156 px card gets a 208 px cover.
        int coverHeight = cardWidth * 4 / 3;

        for (int shelfIndex = 0; shelfIndex < shelves.size(); shelfIndex++) {
            Shelf shelf = shelves.get(shelfIndex);
            // A shelf is dropped only when it has neither entries nor a "more" action.
            if (shelf.entries.isEmpty() && shelf.more == null) continue;
            // rowIndex counts shown shelves only, so it matches the index in rows, not in shelves.
            int rowIndex = rows.size();
            LinearLayout block = new LinearLayout(activity);
            block.setOrientation(VERTICAL);
            TextView title = new TextView(activity);
            title.setText(shelf.title);
            title.setTextSize(18.0f);
            title.setTextColor(Theme.TEXT_SECONDARY);
            title.setPadding(0, dp(10), 0, dp(8));
            block.addView(title);
            HorizontalScrollView horizontal = new HorizontalScrollView(activity);
            horizontal.setHorizontalScrollBarEnabled(false);
            horizontal.setClipToPadding(false);
            LinearLayout line = new LinearLayout(activity);
            line.setPadding(dp(2), dp(4), dp(2), dp(4));
            horizontal.addView(line);
            block.addView(horizontal, new LayoutParams(-1, -2));
            ArrayList cards = new ArrayList();
            for (Object item : shelf.entries) {
                SeriesEntry entry = (SeriesEntry) item;
                // Keys include the shelf, so a series on two shelves gets two distinct keys.
                String key = shelf.key + ":" + entry.series.id;
                Card card = createCard(key, entry, cardWidth, coverHeight);
                LinearLayout view = card.view;
                view.setOnFocusChangeListener(new CardFocusListener(view, this, key, card, shelf, rowIndex, block));
                view.setOnKeyListener(new SeriesKeyListener(this, key, card, view));
                view.setOnLongClickListener(new SeriesLongClickListener(this, key, card, view));
                Series series = entry.series;
                boolean resume = entry.resume;
                view.setOnClickListener(v -> {
                    // The key is recorded before opening, so coming back can focus this card
                    // again.
                    focusedKey = key;
                    focusTracker.invoke(key);
                    MainActivity.openSeries(activity, series, resume, 4);
                });
                LayoutParams params = new LayoutParams(cardWidth, -2);
                params.rightMargin = gap;
                line.addView(view, params);
                cards.add(card);
            }
            if (shelf.more != null) {
                // The "more" tile is as wide as a card and as tall as a cover, lining up with the
                // cards.
                line.addView(createMoreButton(shelf, coverHeight), new LayoutParams(cardWidth, coverHeight));
            }
            shelfList.addView(block, new LayoutParams(-1, -2));
            rows.add(new Row(shelf.key, block, horizontal, cards));
        }
        if (rows.isEmpty()) {
            TextView empty = new TextView(activity);
            empty.setText("暂无内容，去片库看看吧");
            empty.setTextSize(16.0f);
            empty.setTextColor(Theme.TEXT_SECONDARY);
            empty.setGravity(Gravity.CENTER);
            empty.setPadding(0, dp(48), 0, dp(48));
            shelfList.addView(empty, new LayoutParams(-1, -2));
        }

        // A saved position's focus takes precedence over focusKey.
        View target = findTarget(restore != null ? restore.focus : focusKey, restore);
        if (takeFocus) {
            // With no cards at all, focus goes to the refresh button.
            if (target != null) target.requestFocus();
            else refresh.requestFocus();
        }
        // Offsets can only be restored once the new rows are laid out, hence the posted steps.
        post(new ScrollRestoreRunnable(this, expected, restore, takeFocus, target, 1));
    }

    /** The card view for key, else the saved shelf/column, else the first card. */
    public final View findTarget(String key, Position restore) {
        // An exact key match in any shelf wins; then the saved shelf at its clamped column; then
        // the first card anywhere.
        for (Object item : rows) {
            for (Object cardItem : ((Row) item).cards) {
                Card card = (Card) cardItem;
                if (key != null && key.equals(card.key)) return card.view;
            }
        }
        if (restore != null) {
            for (Object item : rows) {
                Row row = (Row) item;
                if (row.key.equals(restore.shelf) && !row.cards.isEmpty()) {
                    // A saved column past the end is clamped: column 7 on a shelf of 4 cards gives
                    // the last one, 3.
                    int column = Math.max(0, Math.min(restore.column, row.cards.size() - 1));
                    return ((Card) row.cards.get(column)).view;
                }
            }
        }
        for (Object item : rows) {
            Row row = (Row) item;
            if (!row.cards.isEmpty()) return ((Card) row.cards.get(0)).view;
        }
        return null;
    }

    /** Focus given to the screen as a whole goes to the last focused card (else the first one). */
    @Override
    public boolean requestFocus(int direction, android.graphics.Rect previouslyFocusedRect) {
        // An empty or stale focusedKey matches no card, and findTarget falls back to the first
        // card.
        View target = findTarget(focusedKey, null);
        if (target != null && target.requestFocus()) return true;
        return super.requestFocus(direction, previouslyFocusedRect);
    }

    /** Binds the covers of cards built by the last render (they have a size once laid out). */
    public final void refreshRows() {
        for (Object item : rows) {
            for (Object cardItem : ((Row) item).cards) {
                Card card = (Card) cardItem;
                // pending is cleared here, so each card's cover is bound once per render.
                if (!card.pending) continue;
                card.pending = false;
                if (card.image != null && card.entry != null) {
                    String cover = card.entry.series.cover;
                    // A missing cover is passed on as an empty url.
                    imageBinder.invoke(card.image, cover == null ? "" : cover);
                }
                // Redrawn from the card's actual focus state, which may have changed during the
                // render.
                card.view.setBackground(cardBackground(card.view.hasFocus()));
            }
        }
    }

    /** Marks the row that holds focus: its title is lit, the others dimmed. */
    public final void setActiveRow(Row row) {
        activeRow = row;
        lastShelfKey = row.key;
        for (Object item : rows) {
            Row each = (Row) item;
            // Child 0 of each block is the shelf title, added first in render.
            View title = each.block.getChildAt(0);
            if (title instanceof TextView) {
                ((TextView) title).setTextColor(each == row ? Theme.TEXT_PRIMARY : Theme.TEXT_SECONDARY);
            }
        }
    }

    /** The restore is over: focus moves into another shelf scroll it into view again. */
    public final void finishRestore() {
        restoring = false;
        suppressScroll = false;
        if (activeRow != null) lastShelfKey = activeRow.key;
    }

    /** Stops a shelf scroll that is still animating, so a new one starts from where it is. */
    public final void stopScrolling() {
        scrollView.smoothScrollBy(0, 0);
    }

    /** Where the screen is now: the focused card, its shelf, column and row, and all offsets. */
    public final Position currentPosition() {
        String shelfKey = null;
        int column = 0;
        int rowIndex = 0;
        LinkedHashMap offsets = new LinkedHashMap();
        for (int i = 0; i < rows.size(); i++) {
            Row row = (Row) rows.get(i);
            offsets.put(row.key, Integer.valueOf(row.horizontal.getScrollX()));
            for (int j = 0; j < row.cards.size(); j++) {
                if (((Card) row.cards.get(j)).key.equals(focusedKey)) {
                    shelfKey = row.key;
                    column = j;
                    rowIndex = i;
                }
            }
        }
        // With no focused card found, the last focused shelf is kept, with column and row left at
        // 0.
        if (shelfKey == null) shelfKey = lastShelfKey;
        return new Position(focusedKey == null ? "" : focusedKey, shelfKey, column, rowIndex, scrollView.getScrollY(), offsets);
    }

    public final GradientDrawable cardBackground(boolean focused) {
        // The unfocused border colour 0 is fully transparent, so only a focused card shows an
        // outline.
        return Theme.rounded(Theme.INSTANCE, activity, focused ? Theme.SURFACE_VARIANT : Theme.SURFACE, focused ? Theme.ACCENT : 0, 8);
    }

    /** Background of the screen's buttons (refresh, "more"). */
    public final GradientDrawable focusBackground(boolean focused) {
        return Theme.rounded(Theme.INSTANCE, activity, focused ? Theme.ACCENT : Theme.SURFACE, focused ? Theme.TEXT_PRIMARY : Theme.BORDER, 8);
    }

    private Card createCard(String key, SeriesEntry entry, int width, int coverHeight) {
        LinearLayout view = new LinearLayout(activity);
        view.setOrientation(VERTICAL);
        view.setFocusable(true);
        view.setClickable(true);
        view.setTag(key);
        view.setPadding(dp(4), dp(4), dp(4), dp(6));
        view.setBackground(cardBackground(false));
        ImageView image = new ImageView(activity);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Theme.SURFACE_VARIANT);
        view.addView(image, new LayoutParams(-1, coverHeight));
        ProgressBar progress = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        progress.setMax(100);
        if (entry.progress != null) {
            // Progress is clamped to 0..100 to match the bar's max.
            progress.setProgress(Math.max(0, Math.min(100, entry.progress.intValue())));
        } else {
            // GONE takes no space, so cards without progress keep the title right under the cover.
            progress.setVisibility(GONE);
        }
        view.addView(progress, new LayoutParams(-1, dp(3)));
        TextView title = new TextView(activity);
        title.setText(entry.series.title);
        title.setTextSize(14.0f);
        title.setTextColor(Theme.TEXT_PRIMARY);
        title.setSingleLine(true);
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setPadding(0, dp(6), 0, 0);
        view.addView(title, new LayoutParams(-1, -2));
        TextView label = new TextView(activity);
        label.setText(entry.label);
        label.setTextSize(12.0f);
        label.setTextColor(Theme.TEXT_SECONDARY);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        view.addView(label, new LayoutParams(-1, -2));
        Card card = new Card(key, view, image, title, label, progress, entry);
        // The cover is bound after layout, when the image has a size to load for.
        card.pending = true;
        return card;
    }

    private TextView createMoreButton(Shelf shelf, int height) {
        TextView more = new TextView(activity);
        more.setText("查看全部 ›");
        more.setTextSize(15.0f);
        more.setTextColor(Theme.TEXT_PRIMARY);
        more.setGravity(Gravity.CENTER);
        more.setFocusable(true);
        more.setClickable(true);
        more.setTag(shelf.key + ":more");
        more.setBackground(focusBackground(false));
        more.setOnFocusChangeListener(new FocusBackgroundListener(more, this, 1));
        // shelf.more is cast to Function0, so a "more" action of another type throws here during
        // render.
        Function0 action = (Function0) shelf.more;
        more.setOnClickListener(new ClickHandler(action, 0));
        return more;
    }
}
