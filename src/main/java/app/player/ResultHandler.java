/*
 * Applies a successful list load to MainActivity. In the page 0, mode 1 case it first stores up to
 * 30 items in the library's home cache and queues them for saving. If a detail view or dialog is
 * up, it only relabels the header's refresh button so the list can be opened later. Otherwise it
 * replaces the activity's list, paging and ranking state, updates the source label and redraws the
 * grid, keeping focus where the user was.
 */
package app.player;

import android.app.Dialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.catalog.CatalogPage;
import app.catalog.ComicRanking;
import app.catalog.PersistenceQueue;
import app.catalog.SearchType;
import app.catalog.Series;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.functions.Function1;
import kotlin.text.StringsKt;

/** Success callback for page loads. */
public final class ResultHandler implements Function1 {
    public final int page;
    public final int mode;
    public final MainActivity activity;
    public final SearchType searchType;
    public final LinearLayout container;
    public final boolean append;

    public ResultHandler(int page, int mode, MainActivity activity, SearchType searchType, LinearLayout container, boolean append) {
        this.page = page;
        this.mode = mode;
        this.activity = activity;
        this.searchType = searchType;
        this.container = container;
        this.append = append;
    }

    @Override public Object invoke(Object value) {
        CatalogPage result = (CatalogPage) value;
        boolean hasNextPage = result.hasMore;
        ArrayList items = result.items;
        if (page == 0 && mode == 1) {
            Library library = activity.library;
            library.ensureLoaded();
            // An empty result never overwrites the cached home list.
            if (!items.isEmpty()) {
                // One timestamp is shared by the in-memory time entry and the saved snapshot.
                long now = System.currentTimeMillis();
                Iterable firstItems = CollectionsKt.take(items, 30);
                ArrayList cached = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(firstItems, 10));
                for (Series series : (Iterable<Series>) firstItems) {
                    // Each cached copy has its description cut to at most 1500 characters.
                    cached.add(Series.copy(series, null, null, null, StringsKt.take(series.description, 1500), null, null, 55));
                }
                library.homeCache.put(searchType, new CatalogPage(cached, hasNextPage, null));
                library.homeTimes.put(searchType, Long.valueOf(now));
                PersistenceQueue store = library.store;
                // The saved key is "home-" followed by the search type's key, so each type keeps
                // its own snapshot.
                String key = "home-".concat(searchType.key);
                HistorySnapshotTask snapshot = new HistorySnapshotTask(cached, hasNextPage, now);
                store.enqueue(MapsKt.mapOf(new Pair(key, snapshot)));
            }
        }
        // Caching above runs before this check, so a result that is not drawn still refreshes the
        // cache.
        if (page == 0 && mode == 1) {
            // While the user is busy elsewhere, only announce the refreshed list instead of redrawing it.
            boolean busy = activity.detailOpen;
            if (!busy) {
                Dialog dialog = activity.tvTools.activeDialog;
                busy = dialog != null && dialog.isShowing();
            }
            if (busy) {
                HomeScreen headerView = activity.header;
                TextView refreshView = headerView != null ? headerView.getRefresh() : null;
                if (refreshView != null) refreshView.setText("热门已更新 · 按确认查看");
                View focusView = headerView != null ? headerView.getRefresh() : null;
                if (focusView != null) {
                    // The click handler holds this result, so the deferred list can be shown
                    // without loading again.
                    focusView.setOnClickListener(new MenuClickListener(activity, result, 1));
                }
                return Unit.INSTANCE;
            }
        }
        activity.episodeList = items;
        activity.hasNextPage = hasNextPage;
        activity.episodeSource = result.ranking;
        boolean sidebarFocused = false;
        // Focus is checked before removeAllViews, while the old views are still attached;
        // renderGrid then uses these flags to restore focus.
        for (Object view : activity.sidebarViews) {
            if (((View) view).hasFocus()) {
                sidebarFocused = true;
                break;
            }
        }
        boolean menuFocused = false;
        for (Object view : activity.menuViews.values()) {
            if (((View) view).hasFocus()) {
                menuFocused = true;
                break;
            }
        }
        TextView sourceView = activity.sourceLabel;
        if (sourceView != null) {
            ComicRanking ranking = activity.episodeSource;
            // Used when there is no ranking or its updatedText is null or blank.
            String source = "来源：红果漫剧热播榜";
            if (ranking != null) {
                String text = ranking.updatedText;
                if (text != null && !StringsKt.isBlank(text)) source = text;
            }
            sourceView.setText(source);
        }
        container.removeAllViews();
        // Focus inside the menu and an append load are passed as one combined flag.
        MainActivity.renderGrid(activity, container, sidebarFocused, menuFocused || append, 8);
        return Unit.INSTANCE;
    }
}
