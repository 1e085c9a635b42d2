/*
 * Handles a click on a menu entry whose payload type depends on kind. The payload is either a
 * Series to open or a CatalogPage whose contents replace the current list.
 */
package app.player;

import android.view.View;

import app.catalog.CatalogPage;
import app.catalog.Series;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class MenuClickListener implements View.OnClickListener {
    public final int kind;
    public final MainActivity activity;
    public final Object payload;

    public MenuClickListener(MainActivity activity, Object payload, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.payload = payload;
    }

    @Override
    public final void onClick(View view) {
        // Kind 0 opens a series; any other kind applies a catalog page.
        if (kind == 0) {
            // The payload must match the kind; a mismatched payload throws ClassCastException.
            Series series = (Series) payload;
            int orientation = MainActivity.DEFAULT_ORIENTATION;
            activity.focusTag = series.id;
            // Playback starts right away when the history category is shown or the current id is
            // "resume" or "updates".
            boolean autoplay = activity.categoryId == MainActivity.CATEGORY_HISTORY || Intrinsics.areEqual(activity.currentSeriesId, "resume")
                    || Intrinsics.areEqual(activity.currentSeriesId, "updates");
            MainActivity.openSeries(activity, series, autoplay, 4);
            return;
        }
        CatalogPage catalogPage = (CatalogPage) payload;
        int orientation = MainActivity.DEFAULT_ORIENTATION;
        // The list, the paging flag and the source are all replaced before the re-render, so the
        // render draws only the new page.
        activity.episodeList = catalogPage.items;
        activity.hasNextPage = catalogPage.hasMore;
        activity.episodeSource = catalogPage.ranking;
        MainActivity.renderScreen(activity, false, 7);
    }
}
