/*
 * Deferred work for one series, chosen by kind. Kind 0 wipes the series' local watch progress and
 * re-renders. Any other kind fetches the series from the catalog client and returns whatever fetch
 * returns.
 */
package app.player;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.catalog.LibraryState;
import app.catalog.Series;
import app.catalog.WatchRecord;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.SetsKt;

public final class ProgressClearTask implements Function0 {
    public final int kind;
    public final MainActivity activity;
    public final Series item;

    public ProgressClearTask(MainActivity activity, Series series, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.item = series;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                Library library = activity.library;
                if (library != null) {
                    String seriesId = item.id;
                    Intrinsics.checkNotNullParameter(seriesId, "id");
                    LibraryState state = library.state();
                    Iterable progress = state.progress;
                    // The progress list is rebuilt without any record for this series, so
                    // duplicates are removed too.
                    ArrayList remaining = new ArrayList();
                    Iterator it = progress.iterator();
                    while (it.hasNext()) {
                        Object record = it.next();
                        if (!Intrinsics.areEqual(((WatchRecord) record).series.id, seriesId)) {
                            remaining.add(record);
                        }
                    }
                    state.progress = remaining;
                    // progressById and watchedIds are cleared as well, so no other view of the
                    // progress still holds this series.
                    state.progressById.remove(seriesId);
                    state.watchedIds = SetsKt.minus(state.watchedIds, seriesId);
                    // Both changed sections are saved before the screen is redrawn. Favorites are
                    // not touched.
                    library.save("progress", "watched");
                    MainActivity.renderScreen(activity, false, 7);
                    return Unit.INSTANCE;
                }
                Intrinsics.throwUninitializedPropertyAccessException("library");
                throw null;
            default:
                return this.activity.catalog.fetch(this.item.id);
        }
    }
}
