package app.player;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;

import app.catalog.LibraryState;
import app.catalog.Series;
import app.catalog.WatchRecord;

/**
 * Kind 0 removes a series' local watch progress; any other kind fetches settings for the series
 * id.
 */
public final class ProgressClearTask implements V0.a_2 {
    public final int kind;
    public final MainActivity activity;
    public final Series item;

    public ProgressClearTask(MainActivity activity, Series series, int i) {
        this.kind = i;
        this.activity = activity;
        this.item = series;
    }

    @Override
    public final Object a() {
        switch (this.kind) {
            case 0:
                MainActivity activity = this.activity;
                Library library = activity.library;
                if (library != null) {
                    String seriesId = item.id;
                    W0.e_2.e(seriesId, "id");
                    LibraryState state = library.state();
                    Iterable iterable = state.progress;
                    ArrayList remaining = new ArrayList();
                    Iterator it = iterable.iterator();
                    while (it.hasNext()) {
                        Object next = it.next();
                        if (!W0.e_2.a(((WatchRecord) next).series.id, seriesId)) {
                            remaining.add(next);
                        }
                    }
                    state.progress = remaining;
                    state.progressById.remove(seriesId);
                    // Removes the series from progress, the per-id map and the watched set, then
                    // saves both "progress" and "watched".
                    state.watchedIds = L0.v_2.N(state.watchedIds, seriesId);
                    library.save("progress", "watched");
                    MainActivity.renderScreen(activity, false, 7);
                    return K0.f_2.c;
                }
                W0.e_2.h("library");
                throw null;
            default:
                return this.activity.defaultSettings.fetch(this.item.id);
        }
    }
}
