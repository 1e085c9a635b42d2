/*
 * Click and choice callbacks for series items, with kind choosing the handler. Kind 0 maps a
 * catalog action code to open, favorite, watch-later, open-differently, or hide and episode
 * actions. Kind 1 maps a history action code to open, toggle watched, or confirm deleting
 * progress. Any other kind posts a DeferredUiTask of kind 2, which delivers a query typed into a
 * TvTools dialog. Library changes write through library.save with the changed section names, then
 * refresh the screen with selectItem or renderScreen.
 */
package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.LibrarySnapshot;
import app.catalog.LibraryState;
import app.catalog.Series;
import app.catalog.TvTools;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.RandomAccess;
import java.util.Set;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

public final class MainActionHandler implements Function1 {
    /**
     * Chooses the handler: 0 for catalog actions, 1 for history actions, and anything else for the
     * query dialog. owner, item and view are cast to match.
     */
    public final int kind;
    public final Object owner;
    public final Object item;
    public final Object view;

    public MainActionHandler(Object owner, Object item, Object view, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.item = item;
        this.view = view;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        boolean reload = true;
        Object viewArg = this.view;
        Object itemArg = this.item;
        Object ownerArg = this.owner;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) ownerArg;
                Series series = (Series) itemArg;
                View view = (View) viewArg;
                // Action codes are 0 open, 1 toggle favorite, 2 toggle watch-later, 3 open with
                // other flags, and 4 episode actions or hide. Any other code falls through and
                // does nothing.
                int action = ((Integer) value).intValue();
                if (action != 0) {
                    if (action != 1) {
                        if (action != 2) {
                            if (action != 3) {
                                if (action != 4) {
                                    int orientation = MainActivity.DEFAULT_ORIENTATION;
                                } else if (activity.categoryId == MainActivity.CATEGORY_HISTORY) {
                                    activity.showEpisodeActions(series, view);
                                } else {
                                    Library library = activity.library;
                                    if (library != null) {
                                        String seriesId = series.id;
                                        Intrinsics.checkNotNullParameter(seriesId, "id");
                                        LibraryState state = library.state();
                                        Set hidden = state.hiddenIds;
                                        Intrinsics.checkNotNullParameter(hidden, "<this>");
                                        // The LinkedHashSet keeps insertion order, so a new id
                                        // lands at the end and an id that is already hidden keeps
                                        // its old place. The list therefore runs oldest hidden to
                                        // newest.
                                        LinkedHashSet hiddenSet = new LinkedHashSet(MapsKt.mapCapacity(hidden.size() + 1));
                                        hiddenSet.addAll(hidden);
                                        hiddenSet.add(seriesId);
                                        List hiddenList = CollectionsKt.toList(hiddenSet);
                                        int size = hiddenList.size();
                                        List kept;
                                        // Within the limit the whole list is kept. Over it, only
                                        // the tail stays: with MAX_HIDDEN + 1 ids, copying starts
                                        // at index 1 and drops the single oldest id.
                                        if (LibrarySnapshot.MAX_HIDDEN >= size) {
                                            kept = CollectionsKt.toList(hiddenList);
                                        } else {
                                            // Keep only the 500 most recently hidden ids.
                                            ArrayList lastIds = new ArrayList(LibrarySnapshot.MAX_HIDDEN);
                                            // Random-access lists are copied by index, and others
                                            // through a list iterator starting at the same offset.
                                            // Both give the same tail.
                                            if (hiddenList instanceof RandomAccess) {
                                                for (int i = size - LibrarySnapshot.MAX_HIDDEN; i < size; i++) {
                                                    lastIds.add(hiddenList.get(i));
                                                }
                                            } else {
                                                Iterator iterator = hiddenList.listIterator(size - LibrarySnapshot.MAX_HIDDEN);
                                                while (iterator.hasNext()) {
                                                    lastIds.add(iterator.next());
                                                }
                                            }
                                            kept = lastIds;
                                        }
                                        state.hiddenIds = CollectionsKt.toSet(kept);
                                        library.save("hidden");
                                        Toast.makeText(activity, "已隐藏热门推荐，可在设置中恢复", Toast.LENGTH_SHORT).show();
                                        // Passing true to selectItem asks for a reload, so the
                                        // hidden series drops out of the list.
                                        activity.selectItem(series.id, true);
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("library");
                                        throw null;
                                    }
                                }
                            } else {
                                MainActivity.openSeries(activity, series, false, 6);
                            }
                        } else {
                            Library library = activity.library;
                            if (library != null) {
                                Intrinsics.checkNotNullParameter(series, "series");
                                String laterId = series.id;
                                LibraryState state = library.state();
                                Intrinsics.checkNotNullParameter(laterId, "id");
                                // Whether the series is already in watch-later decides if this
                                // press adds it or removes it.
                                boolean wasLater = state.laterIds.contains(laterId);
                                ArrayList laterList;
                                if (!wasLater) {
                                    // A newly added series goes to the front, so the take below
                                    // trims the oldest entries from the end.
                                    laterList = (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(series), state.laterSeries);
                                } else {
                                    laterList = new ArrayList();
                                    // Removal filters out every entry with this id, leaving the
                                    // others in their order.
                                    for (Object entry : state.laterSeries) {
                                        if (!Intrinsics.areEqual(((Series) entry).id, laterId)) {
                                            laterList.add(entry);
                                        }
                                    }
                                }
                                List trimmed = CollectionsKt.take(laterList, LibrarySnapshot.MAX_LATER);
                                state.laterSeries = trimmed;
                                // laterIds is rebuilt from the trimmed list so the id set and
                                // laterSeries always hold the same series.
                                ArrayList laterIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(trimmed, 10));
                                Iterator iterator = trimmed.iterator();
                                while (iterator.hasNext()) {
                                    laterIds.add(((Series) iterator.next()).id);
                                }
                                state.laterIds = CollectionsKt.toSet(laterIds);
                                library.save("later");
                                Toast.makeText(activity, !wasLater ? "已加入稍后看" : "已移出稍后看", Toast.LENGTH_SHORT).show();
                                // reload stays true only when a series is removed while the
                                // watch-later list is showing, since only then must an item vanish
                                // from the screen.
                                if (!wasLater || !Intrinsics.areEqual(activity.currentSeriesId, "later")) {
                                    reload = false;
                                }
                                activity.selectItem(laterId, reload);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("library");
                                throw null;
                            }
                        }
                    } else {
                        Library library = activity.library;
                        if (library != null) {
                            // toggleFavorite returns the new state: true means the series is now
                            // favorited.
                            boolean favorited = library.toggleFavorite(series);
                            Toast.makeText(activity, favorited ? "已收藏" : "已取消收藏", Toast.LENGTH_SHORT).show();
                            // Unfavoriting triggers a reload only on the favorites category or the
                            // updates list, where the item must disappear.
                            if (favorited || activity.categoryId != MainActivity.CATEGORY_FAVORITES && !Intrinsics.areEqual(activity.currentSeriesId, "updates")) {
                                reload = false;
                            }
                            activity.selectItem(series.id, reload);
                            // Only a new favorite makes favoriteMonitor refresh. Unfavoriting
                            // leaves it as is.
                            if (favorited) {
                                FavoriteMonitor favoriteMonitor = activity.favoriteMonitor;
                                if (favoriteMonitor == null) {
                                    Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                                    throw null;
                                }
                                favoriteMonitor.refresh(false);
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("library");
                            throw null;
                        }
                    }
                } else {
                    // Action 0 and action 3 both call openSeries and differ only in the flag and
                    // mask they pass.
                    MainActivity.openSeries(activity, series, true, 4);
                }
                return Unit.INSTANCE;

            case 1:
                MainActivity historyActivity = (MainActivity) ownerArg;
                Series historySeries = (Series) itemArg;
                View historyView = (View) viewArg;
                // History action codes are 0 open, 1 toggle watched, and 2 delete progress after
                // confirmation. Any other code does nothing.
                int historyAction = ((Integer) value).intValue();
                if (historyAction != 0) {
                    if (historyAction != 1) {
                        if (historyAction != 2) {
                            int orientation = MainActivity.DEFAULT_ORIENTATION;
                        } else {
                            TvTools tvTools = historyActivity.tvTools;
                            if (tvTools != null) {
                                // Nothing is deleted here. The ProgressClearTask of kind 0 runs
                                // only if the user confirms the dialog.
                                tvTools.confirm("删除观看记录", "删除《" + historySeries.title + "》的本机观看进度？收藏会保留。", historyView, new ProgressClearTask(historyActivity, historySeries, 0));
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("tvTools");
                                throw null;
                            }
                        }
                    } else {
                        Library library = historyActivity.library;
                        if (library != null) {
                            String watchedId = historySeries.id;
                            // Flips the current watched state, so pressing twice restores it.
                            library.setWatched(watchedId, !library.isWatched(watchedId));
                            // focusTag makes the re-render put focus back on this series.
                            historyActivity.focusTag = historySeries.id;
                            MainActivity.renderScreen(historyActivity, false, 7);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("library");
                            throw null;
                        }
                    }
                } else {
                    MainActivity.openSeries(historyActivity, historySeries, true, 4);
                }
                return Unit.INSTANCE;

            default:
                TvTools tvTools = (TvTools) ownerArg;
                AlertDialog alertDialog = (AlertDialog) itemArg;
                PlayerEventHandler playerEventHandler = (PlayerEventHandler) viewArg;
                String query = (String) value;
                Intrinsics.checkNotNullParameter(query, "query");
                // The query is not handled inline. It is posted to tvTools.handler, and the
                // DeferredUiTask checks there that this dialog is still active before dismissing
                // it and calling the handler.
                tvTools.handler.post(new DeferredUiTask(tvTools, alertDialog, playerEventHandler, query, 2));
                return Unit.INSTANCE;
        }
    }
}
