/*
 * A two-argument callback whose kind, fixed at construction, selects one of two paths. The merge
 * path pauses the favorite monitor and reads the local LibraryState. It combines each list or set
 * with the backup snapshot under its LibrarySnapshot cap and swaps in a new state that keeps the
 * old version. It then queues the playback settings, persists, resets saved focus, scroll and
 * page, re-renders and re-enables the monitor. The other path forwards a series and a resume flag
 * to MainActivity.openSeries.
 */
package app.player;

import android.widget.Toast;

import com.hongguotv.nativeapp.MainActivity;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.catalog.BackupSettings;
import app.catalog.SortComparator;
import app.catalog.LibrarySnapshot;
import app.catalog.LibraryState;
import app.catalog.Series;
import app.catalog.WatchRecord;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

// 内部两参回调:
//  kind=0: 执行记录合并（LibrarySnapshot data, Boolean mergeSettings）
//         data = 备份快照、mergeSettings = 是否采用备份中的播放设置 → 合并收藏/历史/看完集，持久化并重绘
//  其他 kind: Series item, Boolean resume → 打开剧集
public final class LibraryMergeAction implements Function2 {
    /**
     * kind 0 is the merge, and every other value opens a series, with the two arguments cast to
     * match.
     */
    public final int kind; public final MainActivity activity;
    public LibraryMergeAction(MainActivity activity, int kind) { this.kind = kind; this.activity = activity; }
    public Object invoke(Object first, Object second) {
          switch (kind) {
              case 0: {
                    LibrarySnapshot data = (LibrarySnapshot)first; boolean mergeSettings = (Boolean)second;
    Intrinsics.checkNotNullParameter(data, "data");
    FavoriteMonitor favoriteMonitor = activity.favoriteMonitor;
    if (favoriteMonitor == null) Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
    // Monitoring is stopped before the local state is replaced so it does not react to a
    // half-merged library; it is re-enabled at the end.
    favoriteMonitor.stop();
    Library library = activity.library;
    if (library == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    LibraryState own = library.state();
    List ownFavs = own.favorites;
    Iterable ownHistory = own.progress;
    Set ownWatched = own.watchedIds;
    List ownSearches = own.searches;
    BackupSettings ownSettings = own.settings;
    List ownLater = own.laterSeries;
    Set ownDeleted = own.hiddenIds;
    Intrinsics.checkNotNullParameter(ownFavs, "favorites"); Intrinsics.checkNotNullParameter(ownHistory, "history"); Intrinsics.checkNotNullParameter(ownWatched, "watched"); Intrinsics.checkNotNullParameter(ownSearches, "searches"); Intrinsics.checkNotNullParameter(ownSettings, "settings"); Intrinsics.checkNotNullParameter(ownLater, "later"); Intrinsics.checkNotNullParameter(ownDeleted, "hidden");
    Set otherWatched = data.watched;
    // 收藏按 id 去重，保留先出现的
    ArrayList allFavs = (ArrayList) CollectionsKt.plus(ownFavs, data.favorites);
    HashSet favIds = new HashSet();
    ArrayList distinctFavs = new ArrayList();
    for (Object favorite : allFavs) { if (favIds.add(((Series) favorite).id)) distinctFavs.add(favorite); }
    // Local favorites come before the backup's, so on a shared id the local entry wins. The cap is
    // applied after de-duplication, trimming from the backup's end when the total is too large.
    List favs = CollectionsKt.take(distinctFavs, LibrarySnapshot.MAX_FAVORITES);
    int historyCapacity = MapsKt.mapCapacity(CollectionsKt.collectionSizeOrDefault(ownHistory, 10));
    Map historyMap = new LinkedHashMap(historyCapacity < 16 ? 16 : historyCapacity);
    // Keyed by series id, so if local history holds two records for one id, the later one in the
    // list is kept.
    for (Object record : ownHistory) historyMap.put(((WatchRecord) record).series.id, record);
    LinkedHashMap historyByKey = (LinkedHashMap) MapsKt.toMutableMap(historyMap);
    Set watchedKeys = CollectionsKt.toMutableSet(ownWatched);
    for (WatchRecord record : data.records) {
        String key = record.series.id;
        WatchRecord current = (WatchRecord) historyByKey.get(key);
        // A backup record replaces the local one only when it is strictly newer, and that series'
        // watched mark then follows the backup. For example, local updatedAt 100 against backup
        // 150 takes the backup record. A tie at 100 keeps the local record and leaves the watched
        // set untouched.
        if (current == null || record.updatedAt > current.updatedAt) { historyByKey.put(key, record); if (otherWatched.contains(key)) watchedKeys.add(key); else watchedKeys.remove(key); }
    }
    // 备份中看完、但本地既无历史也未收藏的剧集
    ArrayList injected = new ArrayList();
    outer:
    for (Object watchedId : otherWatched) {
        String key = (String)watchedId;
        // historyByKey already holds the backup's records at this point. So an id is injected only
        // when neither side has a record for it and no local favorite carries it; backup favorites
        // are not checked here.
        if (!historyByKey.containsKey(key)) {
            for (Object candidate : ownFavs) {
                if (Intrinsics.areEqual(((Series) candidate).id, key)) continue outer;
            }
            injected.add(watchedId);
        }
    }
    watchedKeys.addAll(injected);
    // History is sorted with SortComparator(1) and then cut to 200. Watched ids are later limited
    // to those still present in favorites or history.
    List history = CollectionsKt.take(CollectionsKt.sortedWith(historyByKey.values(), new SortComparator(1)), LibrarySnapshot.MAX_PROGRESS);
    ArrayList favoriteIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(favs, 10)); for (Object favorite : favs) favoriteIds.add(((Series) favorite).id);
    ArrayList historyIds = new ArrayList(CollectionsKt.collectionSizeOrDefault(history, 10)); for (Object record : history) historyIds.add(((WatchRecord) record).series.id);
    // Valid ids come from the capped favorites and capped history. An injected id therefore
    // survives only if a backup favorite brings it in, and ids cut off by either cap lose their
    // watched mark.
    Set valid = CollectionsKt.toSet(CollectionsKt.plus(favoriteIds, historyIds));
    Collection validWatched = CollectionsKt.toMutableSet(watchedKeys);
    validWatched.retainAll(valid);
    Set mergedWatched = CollectionsKt.toSet(CollectionsKt.take(validWatched, LibrarySnapshot.MAX_WATCHED));
    // Searches are joined local first through an insertion-ordered set, so duplicates keep their
    // first position before the cap is applied.
    List mergedSearches = CollectionsKt.take(CollectionsKt.toList(CollectionsKt.toMutableSet(CollectionsKt.plus(ownSearches, data.searches))), LibrarySnapshot.MAX_SEARCHES);
    // Settings are taken whole from one side, with no field-by-field merge.
    BackupSettings settings = mergeSettings ? data.settings : ownSettings;
    ArrayList allLater = (ArrayList) CollectionsKt.plus(ownLater, data.later);
    HashSet laterIds = new HashSet();
    ArrayList distinctLater = new ArrayList();
    for (Object laterItem : allLater) { if (laterIds.add(((Series) laterItem).id)) distinctLater.add(laterItem); }
    List mergedLater = CollectionsKt.take(distinctLater, LibrarySnapshot.MAX_LATER);
    Collection otherDeleted = data.hidden;
    Intrinsics.checkNotNullParameter(otherDeleted, "elements");
    AbstractCollection deleted = new LinkedHashSet(MapsKt.mapCapacity(ownDeleted.size() + otherDeleted.size()));
    deleted.addAll(ownDeleted);
    CollectionsKt.toCollection(otherDeleted, deleted);
    Set mergedDeleted = CollectionsKt.toSet(CollectionsKt.take(deleted, LibrarySnapshot.MAX_HIDDEN));
    LibrarySnapshot merged = new LibrarySnapshot(favs, history, mergedWatched, mergedSearches, settings, mergedLater, mergedDeleted);
    // The version is carried over from the current state rather than taken from the snapshot.
    library.state = new LibraryState(merged, library.state().version);
    library.markChanged("favorites", "later", "progress", "watched", "hidden", "searches", "favoriteUpdates");
    // Each settings key is queued with an accessor over the merged snapshot and an index, before
    // persist() is called.
    library.persistence.enqueue(MapsKt.mapOf(new Pair[]{new Pair("quality", new ValueAccessor(merged, 0)), new Pair("playbackSpeed", new ValueAccessor(merged, 1)), new Pair("autoNext", new ValueAccessor(merged, 2)), new Pair("contentType", new ValueAccessor(merged, 3)), new Pair("frameMode", new ValueAccessor(merged, 4))}));
    library.persist();
    // Saved focus and scroll are dropped and the page is reset to 1, so the re-render does not
    // restore positions recorded for the pre-merge lists.
    activity.savedFocus.clear();
    activity.savedScroll.clear();
    activity.focusTag = "";
    activity.currentPage = 1;
    MainActivity.renderScreen(activity, false, 7);
    FavoriteMonitor resumedMonitor = activity.favoriteMonitor;
    if (resumedMonitor == null) Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
    // The monitor is switched back on only after the merged state has been persisted and the
    // screen redrawn.
    resumedMonitor.setEnabled(true);
    Toast.makeText(activity, "记录已合并恢复", Toast.LENGTH_LONG).show();
                    return Unit.INSTANCE;
                }
              default: {
                    Series series = (Series)first; boolean resume = (Boolean)second;
    Intrinsics.checkNotNullParameter(series, "item");
    MainActivity.openSeries(activity, series, resume, 4);
                    return Unit.INSTANCE;
                }
            }
        }
    }
