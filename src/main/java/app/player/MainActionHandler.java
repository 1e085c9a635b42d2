package app.player;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.hongguotv.nativeapp.MainActivity;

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

/**
 * Menu callback whose meaning depends on kind: 0 is series actions, 1 is watch-history actions,
 * others forward a search query.
 */
public final class MainActionHandler implements Function1 {
    public final int kind;
    public final Object activity;
    public final Object item;
    public final Object view;

    public MainActionHandler(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.activity = obj;
        this.item = obj2;
        this.view = obj3;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        boolean reload = true;
        Object viewArg = this.view;
        Object itemArg = this.item;
        Object ownerArg = this.activity;
        switch (kind) {
            case 0:
                MainActivity activity = (MainActivity) ownerArg;
                Series series = (Series) itemArg;
                View view = (View) viewArg;
                int intValue = ((Integer) obj).intValue();
                // For series actions, 0 opens the series, 1 toggles favorite, 2 toggles later, 3
                // opens differently, 4 hides or shows episode actions.
                if (intValue != 0) {
                    if (intValue != 1) {
                        if (intValue != 2) {
                            if (intValue != 3) {
                                if (intValue != 4) {
                                    int orientation = MainActivity.DEFAULT_ORIENTATION;
                                } else if (activity.categoryId == 4) {
                                    activity.showEpisodeActions(series, view);
                                } else {
                                    Library library = activity.library;
                                    if (library != null) {
                                        String seriesId = series.id;
                                        Intrinsics.checkNotNullParameter(seriesId, "id");
                                        LibraryState state = library.state();
                                        Set hidden = state.hiddenIds;
                                        Intrinsics.checkNotNullParameter(hidden, "<this>");
                                        // A LinkedHashSet keeps insertion order and drops
                                        // duplicates, so an id that is already hidden keeps its
                                        // older position.
                                        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt.mapCapacity(hidden.size() + 1));
                                        linkedHashSet.addAll(hidden);
                                        linkedHashSet.add(seriesId);
                                        List hiddenList = CollectionsKt.toList(linkedHashSet);
                                        int size = hiddenList.size();
                                        List kept;
                                        // With 501 ids, the loop keeps ids 1 to 500 and drops only
                                        // the oldest.
                                        if (500 >= size) {
                                            kept = CollectionsKt.toList(hiddenList);
                                        } else {
                                            // Keep only the 500 most recently hidden ids.
                                            ArrayList lastIds = new ArrayList(500);
                                            if (hiddenList instanceof RandomAccess) {
                                                for (int i = size - 500; i < size; i++) {
                                                    lastIds.add(hiddenList.get(i));
                                                }
                                            } else {
                                                Iterator iterator = hiddenList.listIterator(size - 500);
                                                while (iterator.hasNext()) {
                                                    lastIds.add(iterator.next());
                                                }
                                            }
                                            kept = lastIds;
                                        }
                                        state.hiddenIds = CollectionsKt.toSet(kept);
                                        library.save("hidden");
                                        Toast.makeText(activity, "已隐藏热门推荐，可在设置中恢复", 0).show();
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
                            Library library2 = activity.library;
                            if (library2 != null) {
                                Intrinsics.checkNotNullParameter(series, "series");
                                String laterId = series.id;
                                LibraryState state2 = library2.state();
                                Intrinsics.checkNotNullParameter(laterId, "id");
                                boolean contains = state2.laterIds.contains(laterId);
                                ArrayList laterList;
                                if (!contains) {
                                    // A new item is put in front of the later list; removing it
                                    // filters by id instead.
                                    laterList = (ArrayList) CollectionsKt.plus(CollectionsKt.listOf(series), state2.laterSeries);
                                } else {
                                    laterList = new ArrayList();
                                    for (Object entry : state2.laterSeries) {
                                        if (!Intrinsics.areEqual(((Series) entry).id, laterId)) {
                                            laterList.add(entry);
                                        }
                                    }
                                }
                                // The later list is capped at 100 items and laterIds is rebuilt
                                // from the trimmed list, so both stay in step.
                                List trimmed = CollectionsKt.take(laterList, 100);
                                state2.laterSeries = trimmed;
                                ArrayList laterIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(trimmed, 10));
                                Iterator iterator = trimmed.iterator();
                                while (iterator.hasNext()) {
                                    laterIds.add(((Series) iterator.next()).id);
                                }
                                state2.laterIds = CollectionsKt.toSet(laterIds);
                                library2.save("later");
                                Toast.makeText(activity, !contains ? "已加入稍后看" : "已移出稍后看", 0).show();
                                // A full reload happens only when an item is removed while the
                                // later list is being viewed.
                                if (!contains || !Intrinsics.areEqual(activity.currentSeriesId, "later")) {
                                    reload = false;
                                }
                                activity.selectItem(laterId, reload);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("library");
                                throw null;
                            }
                        }
                    } else {
                        Library library3 = activity.library;
                        if (library3 != null) {
                            boolean favorited = library3.toggleFavorite(series);
                            Toast.makeText(activity, favorited ? "已收藏" : "已取消收藏", 0).show();
                            // Unfavoriting triggers a reload only on category 3 or the updates
                            // list, where the item must disappear.
                            if (favorited || activity.categoryId != 3 && !Intrinsics.areEqual(activity.currentSeriesId, "updates")) {
                                reload = false;
                            }
                            activity.selectItem(series.id, reload);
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
                    MainActivity.openSeries(activity, series, true, 4);
                }
                return Unit.INSTANCE;

            case 1:
                MainActivity activity2 = (MainActivity) ownerArg;
                Series series3 = (Series) itemArg;
                View view2 = (View) viewArg;
                int intValue2 = ((Integer) obj).intValue();
                if (intValue2 != 0) {
                    if (intValue2 != 1) {
                        if (intValue2 != 2) {
                            int orientation = MainActivity.DEFAULT_ORIENTATION;
                        } else {
                            TvTools tvTools = activity2.tvTools;
                            if (tvTools != null) {
                                // Clearing progress asks for confirmation first; favorites are
                                // kept.
                                tvTools.confirm("删除观看记录", "删除《" + series3.title + "》的本机观看进度？收藏会保留。", view2, new ProgressClearTask(activity2, series3, 0));
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("tvTools");
                                throw null;
                            }
                        }
                    } else {
                        Library library4 = activity2.library;
                        if (library4 != null) {
                            String watchedId = series3.id;
                            library4.setWatched(watchedId, !library4.isWatched(watchedId));
                            activity2.focusTag = series3.id;
                            // Saves the watched toggle, then rerenders with focus kept on the same
                            // series.
                            MainActivity.renderScreen(activity2, false, 7);
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("library");
                            throw null;
                        }
                    }
                } else {
                    MainActivity.openSeries(activity2, series3, true, 4);
                }
                return Unit.INSTANCE;

            default:
                TvTools tvTools2 = (TvTools) ownerArg;
                AlertDialog alertDialog = (AlertDialog) itemArg;
                PlayerEventHandler playerEventHandler = (PlayerEventHandler) viewArg;
                String query = (String) obj;
                Intrinsics.checkNotNullParameter(query, "query");
                ((Handler) tvTools2.handler).post(new DeferredUiTask(tvTools2, alertDialog, playerEventHandler, query, 2));
                return Unit.INSTANCE;
        }
    }
}
