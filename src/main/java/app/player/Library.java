package app.player;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.catalog.BackupSettings;
import app.catalog.CatalogPage;
import app.catalog.FavoriteUpdate;
import app.catalog.LibrarySnapshot;
import app.catalog.LibraryState;
import app.catalog.PersistenceQueue;
import app.catalog.QrData;
import app.catalog.RecentSearch;
import app.catalog.SearchType;
import app.catalog.Series;
import app.catalog.WatchRecord;
import app.player2.MessageTask;
import cache.CacheCodec;
import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Result;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import result.CacheLoadSuccess;

/**
 * The local library: favorites, watch progress, watched and hidden series, watch-later, recent
 * searches, favorite updates and playback settings in the prefs file "native-library-v1", and the
 * home page cache in "native-home-cache-v1". It loads once off the main thread (MessageTask kind
 * 6) and is then read and changed on the main thread only; changes are written through the two
 * PersistenceQueues, each key serialized when its batch is written.
 */
public final class Library {
    /**
     * Queues closed by earlier libraries (a recreated activity) that may still be writing; the
     * next load waits for them so it never reads half-saved records.
     */
    public static final ArrayList pendingWrites = new ArrayList();

    public final Context context;
    /** The main thread's handler; the load result and lookups come back through it. */
    public final Handler handler;
    /** The library prefs ("native-library-v1"); the load reads legacy home cache keys here too. */
    public final Lazy libraryPrefs;
    /** The home page cache prefs ("native-home-cache-v1"). */
    public final Lazy homePrefs;
    /** Writes of the library prefs (a failure is logged and retried). */
    public final PersistenceQueue persistence;
    /** Writes of the home page cache. */
    public final PersistenceQueue store;
    /** The newest home page of each content type, and when it was fetched (wall-clock ms). */
    public final LinkedHashMap<SearchType, CatalogPage> homeCache = new LinkedHashMap<>();
    public final LinkedHashMap<SearchType, Long> homeTimes = new LinkedHashMap<>();
    /** Null until loaded. */
    public LibraryState state;
    /** The state object the library last worked on; a different one was put in wholesale. */
    public LibraryState attached;
    public final ExecutorService loader;
    public boolean loading;
    /** See setMaxHeight; not stored. */
    public int maxHeight;
    public Function0 onLoaded;
    public Function1 onFailed;

    public Library(Context context) {
        // The application context keeps a library that outlives an activity from holding that
        // activity; the given context is used only when there is none.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = new Handler(Looper.getMainLooper());
        this.libraryPrefs = LazyKt.lazy(new PrefsProvider(this, 0));
        this.homePrefs = LazyKt.lazy(new PrefsProvider(this, 1));
        this.persistence = new PersistenceQueue("hongguotv-library-save", new PrefsBatchCommit(this, 0), new LogTask(0));
        this.store = new PersistenceQueue("hongguotv-home-cache-save", new PrefsBatchCommit(this, 1), new LogTask(1));
        // The load runs on this single worker thread, which ends after 10 s idle.
        this.loader = idleEndingExecutor(new NamedThreadFactory(1));
    }

    // ---- loading -------------------------------------------------------------------------------

    /**
     * Reads the library off the main thread; onLoaded (a Function0) runs on the main thread once
     * the state is there, onFailed gets the Throwable (e.g. PlayerEventHandler's default kind,
     * which offers a retry that calls load again).
     */
    public final void load(Function0 onLoaded, Function1 onFailed) {
        // The callbacks are replaced even while a load is running, so the latest caller is told of
        // the one result; a second call starts no second load.
        this.onLoaded = onLoaded;
        this.onFailed = onFailed;
        if (loading) {
            return;
        }
        loading = true;
        loader.execute(new MessageTask(6, (Object) this));
    }

    /** The load's result on the main thread (dispatch.ResultDeliveryTask kind 6). */
    public final void finishLoad(Object result) {
        // Cleared before any callback runs, so a retry from onFailed can call load again.
        loading = false;
        if (result instanceof CacheLoadSuccess) {
            CacheLoadSuccess success = (CacheLoadSuccess) result;
            // A state read earlier through ensureLoaded may have changed since; it stays.
            if (state == null) {
                state = success.state;
                attached = state;
            }
            // A page fetched while the load ran is newer than the cached one and is kept.
            for (Map.Entry<SearchType, CatalogPage> entry : success.pages.entrySet()) {
                if (!homeCache.containsKey(entry.getKey())) {
                    homeCache.put(entry.getKey(), entry.getValue());
                    Long savedAt = success.savedTimes.get(entry.getKey());
                    // A page with no saved time is stored as fetched at 0, the oldest possible
                    // time.
                    homeTimes.put(entry.getKey(), savedAt != null ? savedAt : 0L);
                }
            }
            Function0 callback = onLoaded;
            if (callback != null) {
                callback.invoke();
            }
            return;
        }
        // The result may be a kotlin Result.Failure, a bare Throwable or something else; anything
        // else becomes a generic error, so onFailed always gets a Throwable.
        Throwable error;
        if (result instanceof Result.Failure) {
            error = ((Result.Failure) result).exception;
        } else if (result instanceof Throwable) {
            error = (Throwable) result;
        } else {
            error = new IllegalStateException("本机记录读取失败");
        }
        Function1 callback = onFailed;
        if (callback != null) {
            callback.invoke(error);
        }
    }

    public final boolean hasData() {
        return state != null;
    }

    /**
     * Makes sure the state is there. Before the background load has finished it reads the library
     * prefs right here, so a caller that writes (e.g. a home page that arrived first) never works
     * on a missing state; the load's result then keeps this state.
     */
    public final void ensureLoaded() {
        if (state != null) {
            return;
        }
        // This reads the prefs synchronously on the calling thread, which is the main thread.
        SharedPreferences prefs = (SharedPreferences) libraryPrefs.getValue();
        state = CacheCodec.readState(prefs.getAll());
        attached = state;
    }

    public final LibraryState state() {
        ensureLoaded();
        return state;
    }

    // ---- settings ------------------------------------------------------------------------------

    /** The quality played: the setting, under the 720P retry's cap while that lasts. */
    public final int quality() {
        int quality = state().settings.quality;
        // With a setting of 1080 and a cap of 720 this plays 720; with 480 under the same cap it
        // plays 480.
        return maxHeight > 0 ? Math.min(quality, maxHeight) : quality;
    }

    /**
     * A cap on the stream height (0 = none), set by the 720P retry after a playback error for its
     * restart of that episode; the quality setting itself stays. Another episode or a picked
     * quality ends it.
     */
    public final void setMaxHeight(int height) {
        // A negative height counts as 0, which means no cap.
        maxHeight = Math.max(height, 0);
    }

    /** The preferred video height; a value that is not one of Resolutions is stored as is. */
    public final void setQuality(int quality) {
        // Picking a quality ends the retry's cap even when the setting does not change.
        maxHeight = 0;
        LibraryState current = state();
        if (current.settings.quality == quality) {
            return;
        }
        current.settings = BackupSettings.copy(current.settings, quality, 0f, false, null, null, 30);
        // saveSetting queues the value alone and leaves the change counter and the update pruning
        // of markChanged untouched.
        saveSetting(quality, "quality");
    }

    public final float speed() {
        return state().settings.speed;
    }

    public final float getPlaybackSpeed() {
        return speed();
    }

    public final boolean isAutoNextEnabled() {
        return state().settings.autoNext;
    }

    public final void setAutoNext(boolean enabled) {
        LibraryState current = state();
        if (current.settings.autoNext == enabled) {
            return;
        }
        current.settings = BackupSettings.copy(current.settings, 0, 0f, enabled, null, null, 27);
        saveSetting(enabled, "autoNext");
    }

    /** The content type the catalog and search work on. */
    public final SearchType currentType() {
        return state().settings.type;
    }

    public final void selectType(SearchType type) {
        LibraryState current = state();
        if (current.settings.type == type) {
            return;
        }
        current.settings = BackupSettings.copy(current.settings, 0, 0f, false, type, null, 23);
        // The type is stored by its label.
        saveSetting(type.label, "contentType");
    }

    /**
     * Queues one setting (quality, playbackSpeed, autoNext, contentType, frameMode) with its
     * value; the caller has already put the value into state().settings.
     */
    public final void saveSetting(Object value, String key) {
        LinkedHashMap batch = new LinkedHashMap();
        batch.put(key, value);
        persistence.enqueue(batch);
    }

    // ---- favorites and updates -----------------------------------------------------------------

    public final boolean isFavorite(String id) {
        for (Series series : state().favorites) {
            if (series.id.equals(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the series in front of the favorites (at most 500) or removes it; returns whether it is
     * a favorite now. Removing also drops its update entry.
     */
    public final boolean toggleFavorite(Series series) {
        LibraryState current = state();
        ArrayList<Series> favorites = new ArrayList<>();
        boolean removed = false;
        for (Series item : current.favorites) {
            if (item.id.equals(series.id)) {
                removed = true;
            } else {
                favorites.add(item);
            }
        }
        if (!removed) {
            // A new favorite goes in front, so trimming from the end drops the oldest ones.
            favorites.add(0, series);
            while (favorites.size() > LibrarySnapshot.MAX_FAVORITES) {
                favorites.remove(favorites.size() - 1);
            }
        }
        current.favorites = favorites;
        // favoriteUpdates is written too, because markChanged drops the update entry of the
        // removed series.
        save("favorites", "favoriteUpdates");
        return !removed;
    }

    /**
     * Stores a favorite's episode count as a FavoriteUpdate (total, seen, checkedAt). seen true
     * means the user has just looked at all of them (opened or favorited the series); false is a
     * background check, which keeps the earlier seen count (the first check takes all as seen).
     * Series that are not favorites and counts below 1 are ignored.
     */
    public final void recordWatch(String id, int count, long time, boolean seen) {
        LibraryState current = state();
        if (count < 1 || !isFavorite(id)) {
            return;
        }
        FavoriteUpdate previous = current.favoriteUpdates.get(id);
        // For a background check with earlier seen 5 and count 8, seen stays 5, leaving 3 unseen.
        // If the count falls to 3, seen becomes 3. seen is never below 1.
        int seenCount = seen || previous == null ? count : Math.max(1, Math.min(previous.seen, count));
        // A negative check time is stored as 0.
        FavoriteUpdate update = new FavoriteUpdate(count, seenCount, Math.max(time, 0L));
        // An unchanged update is not written again; a first update never equals the missing
        // previous one.
        if (update.equals(previous)) {
            return;
        }
        current.favoriteUpdates.put(id, update);
        save("favoriteUpdates");
    }

    public final FavoriteUpdate favoriteUpdate(String id) {
        return state().favoriteUpdates.get(id);
    }

    /** Favorites with episodes not seen yet, in favorites order (the "updates" list). */
    public final List<Series> updatedFavorites() {
        LibraryState current = state();
        ArrayList<Series> result = new ArrayList<>();
        for (Series series : current.favorites) {
            FavoriteUpdate update = current.favoriteUpdates.get(series.id);
            if (update != null && update.unseenCount() > 0) {
                result.add(series);
            }
        }
        return result;
    }

    /**
     * A card title for the series id: its title, with the number of new episodes when the last
     * check found some (e.g. "某剧 · 更新 3 集"); "" for an unknown id.
     */
    public final String titleOf(String id) {
        LibraryState current = state();
        Series series = findSeries(id);
        if (series == null) {
            return "";
        }
        FavoriteUpdate update = current.favoriteUpdates.get(id);
        int unseen = update == null ? 0 : update.unseenCount();
        return unseen > 0 ? series.title + " · 更新 " + unseen + " 集" : series.title;
    }

    /** The series with this id from favorites, watch-later or progress; null when none has it. */
    public final Series findSeries(String id) {
        LibraryState current = state();
        // Favorites are searched first, then watch-later, then progress; the first match wins.
        for (Series series : current.favorites) {
            if (series.id.equals(id)) {
                return series;
            }
        }
        for (Series series : current.laterSeries) {
            if (series.id.equals(id)) {
                return series;
            }
        }
        WatchRecord record = current.progressById.get(id);
        return record == null ? null : record.series;
    }

    // ---- progress, watched, hidden, searches -----------------------------------------------------

    public final WatchRecord findRecord(String id) {
        return state().progressById.get(id);
    }

    /**
     * Records where the series was left and moves it to the front of the progress list (at most
     * 200). Returns the new record.
     */
    public final WatchRecord saveProgress(Series series, String episodeId, int episodeIndex, long position, long duration, boolean finished) {
        LibraryState current = state();
        WatchRecord record = new WatchRecord(series, episodeId, Math.max(episodeIndex, 0), Math.max(position, 0L),
                Math.max(duration, 0L), finished, System.currentTimeMillis());
        ArrayList<WatchRecord> progress = new ArrayList<>();
        // The new record is first. Any older record of the same series is skipped, and copying
        // stops once the list reaches MAX_PROGRESS.
        progress.add(record);
        for (WatchRecord item : current.progress) {
            if (progress.size() >= LibrarySnapshot.MAX_PROGRESS) {
                break;
            }
            if (!item.series.id.equals(series.id)) {
                progress.add(item);
            }
        }
        current.progress = progress;
        // The index is rebuilt so that it holds exactly the series in the trimmed list.
        current.progressById.clear();
        for (WatchRecord item : progress) {
            current.progressById.put(item.series.id, item);
        }
        save("progress");
        return record;
    }

    public final boolean isWatched(String id) {
        return state().watchedIds.contains(id);
    }

    /** Marks the series as watched through (at most 500 kept, the oldest dropped) or not. */
    public final void setWatched(String id, boolean watched) {
        LibraryState current = state();
        // An unchanged mark queues no write.
        if (current.watchedIds.contains(id) == watched) {
            return;
        }
        // The set is copied and then replaced rather than changed in place. A newly watched id
        // goes at the end, so newest drops from the front.
        LinkedHashSet<String> ids = new LinkedHashSet<>(current.watchedIds);
        if (watched) {
            ids.add(id);
        } else {
            ids.remove(id);
        }
        current.watchedIds = newest(ids, LibrarySnapshot.MAX_WATCHED);
        save("watched");
    }

    /** Shows every hidden recommendation again (the settings entry). */
    public final void restoreHidden() {
        LibraryState current = state();
        if (current.hiddenIds.isEmpty()) {
            return;
        }
        current.hiddenIds = new LinkedHashSet<>();
        save("hidden");
    }

    /** Puts the search in front of the recent searches (at most 20, no repeats); blank is ignored. */
    public final void addSearch(String query, SearchType type) {
        // A null query counts as blank.
        String trimmed = query == null ? "" : query.trim();
        if (trimmed.isEmpty()) {
            return;
        }
        LibraryState current = state();
        RecentSearch search = new RecentSearch(trimmed, type);
        ArrayList<RecentSearch> searches = new ArrayList<>();
        searches.add(search);
        for (RecentSearch item : current.searches) {
            if (searches.size() >= LibrarySnapshot.MAX_SEARCHES) {
                break;
            }
            // An equal earlier entry is dropped, so the search appears once, at the front.
            if (!item.equals(search)) {
                searches.add(item);
            }
        }
        current.searches = searches;
        save("searches");
    }

    // ---- persistence ---------------------------------------------------------------------------

    /** Queues the named keys for writing (batched, within 250 ms). */
    public final void save(String... keys) {
        markChanged(keys);
    }

    /**
     * Notes that the named keys changed: the change counter and the update count move on, and each
     * key is queued with a serializer over the current value.
     */
    public final void markChanged(String... keys) {
        LibraryState current = state();
        // The state is adopted before pruning, so updates carried over from an earlier state are
        // pruned against the current favorites too.
        adopt(current);
        current.version++;
        // Updates are kept only for favorites, so unfavorited series stop counting.
        current.favoriteUpdates.keySet().retainAll(LibraryState.idsOf(current.favorites));
        current.recount();
        LinkedHashMap batch = new LinkedHashMap();
        for (String key : keys) {
            // An unknown key throws here, before any of this batch is queued.
            batch.put(key, valueFor(current, key));
        }
        persistence.enqueue(batch);
    }

    /** Writes what is queued now instead of after the batch window. */
    public final void persist() {
        persistence.scheduleNow();
        store.scheduleNow();
    }

    /**
     * A state put in wholesale (a merged backup) has no favorite updates of its own; the known
     * ones are carried over and its derived fields checked.
     */
    private void adopt(LibraryState current) {
        LibraryState previous = attached;
        attached = current;
        // There is nothing to carry over from no earlier state or from the same one.
        if (previous == null || previous == current) {
            return;
        }
        for (Map.Entry<String, FavoriteUpdate> entry : previous.favoriteUpdates.entrySet()) {
            // The new state's own entries win over the carried ones.
            current.favoriteUpdates.putIfAbsent(entry.getKey(), entry.getValue());
        }
    }

    /** The value queued for a key; lists and sets are copied, so later changes do not leak in. */
    private static Object valueFor(LibraryState current, String key) {
        switch (key) {
            case "favorites":
                // These serializers are Function0 values that commitBatch runs on the queue's
                // thread. The JSON is built at write time from the copies taken here.
                return new JsonSerializer(0, new ArrayList<>(current.favorites));
            case "later":
                return new JsonSerializer(1, new ArrayList<>(current.laterSeries));
            case "progress":
                return new JsonSerializer(2, new ArrayList<>(current.progress));
            case "searches":
                return new JsonSerializer(3, new ArrayList<>(current.searches));
            case "watched":
                return new ProgressJsonTask(1, new LinkedHashSet<>(current.watchedIds));
            case "hidden":
                return new ProgressJsonTask(1, new LinkedHashSet<>(current.hiddenIds));
            case "favoriteUpdates":
                return new ProgressJsonTask(0, new LinkedHashMap<>(current.favoriteUpdates));
            case "quality":
                return current.settings.quality;
            case "playbackSpeed":
                return current.settings.speed;
            case "autoNext":
                return current.settings.autoNext;
            case "contentType":
                return current.settings.type.label;
            case "frameMode":
                return current.settings.frame.name();
            default:
                // Only the keys listed here can be queued; any other key is a programming error.
                throw new IllegalArgumentException("Unknown library key: " + key);
        }
    }

    /**
     * Writes one batch into prefs and commits it (on a queue's thread). A Function0 value is
     * serialized here; null removes the key. Returns commit's result, so a failed commit keeps
     * the batch queued for a retry.
     */
    public static boolean commitBatch(SharedPreferences prefs, Map batch) {
        SharedPreferences.Editor editor = prefs.edit();
        for (Map.Entry entry : (Set<Map.Entry>) batch.entrySet()) {
            String key = (String) entry.getKey();
            Object value = entry.getValue();
            // Serialization runs here, on the writing thread, not on the main thread where the
            // change was made.
            if (value instanceof Function0) {
                value = ((Function0) value).invoke();
            }
            if (value == null) {
                editor.remove(key);
            } else if (value instanceof String) {
                editor.putString(key, (String) value);
            } else if (value instanceof Integer) {
                editor.putInt(key, (Integer) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value instanceof Float) {
                editor.putFloat(key, (Float) value);
            } else if (value instanceof Double) {
                // Prefs have no double type, so the value is narrowed to float and may lose
                // precision.
                editor.putFloat(key, ((Double) value).floatValue());
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Collection) {
                // Items are stored as strings in a set. Equal strings collapse into one, and a
                // null item becomes "null".
                LinkedHashSet<String> strings = new LinkedHashSet<>();
                for (Object item : (Collection) value) {
                    strings.add(String.valueOf(item));
                }
                editor.putStringSet(key, strings);
            } else {
                // Any other type is stored as its toString.
                editor.putString(key, value.toString());
            }
        }
        // commit writes synchronously and returns false when the write fails. A false result keeps
        // the batch queued.
        return editor.commit();
    }

    /**
     * The whole library as a backup file (QrData.parse reads it back): the records through the
     * same serializers the prefs use, plus the favorite updates and the playback settings.
     */
    public final String backupJson() {
        LibraryState current = state();
        try {
            // A JSONException from building the backup is rethrown unchecked.
            JSONObject root = new JSONObject()
                    .put("format", QrData.FORMAT)
                    .put("version", QrData.VERSION)
                    .put("exportedAt", System.currentTimeMillis())
                    .put("favorites", new JSONArray((String) new JsonSerializer(0, new ArrayList<>(current.favorites)).invoke()))
                    .put("later", new JSONArray((String) new JsonSerializer(1, new ArrayList<>(current.laterSeries)).invoke()))
                    .put("progress", new JSONArray((String) new JsonSerializer(2, new ArrayList<>(current.progress)).invoke()))
                    .put("searches", new JSONArray((String) new JsonSerializer(3, new ArrayList<>(current.searches)).invoke()))
                    .put("watched", new JSONArray(current.watchedIds))
                    .put("hidden", new JSONArray(current.hiddenIds))
                    .put("favoriteUpdates", new JSONObject((String) new ProgressJsonTask(0, new LinkedHashMap<>(current.favoriteUpdates)).invoke()))
                    .put("settings", LibrarySnapshot.settingsJson(current.settings));
            return root.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Stops writing: both queues flush what is pending once more and shut down. They are listed in
     * pendingWrites so the next library's load waits for them.
     */
    public final void close() {
        // The queues are registered before they close, under the lock, because the next library's
        // load reads this list on its own thread.
        synchronized (pendingWrites) {
            pendingWrites.add(persistence);
            pendingWrites.add(store);
        }
        persistence.close();
        store.close();
        // shutdown still runs a load already queued; it only refuses new ones.
        loader.shutdown();
    }

    /**
     * One worker thread that ends after 10 s without work, so an idle library or monitor keeps
     * no thread alive.
     */
    public static ExecutorService idleEndingExecutor(ThreadFactory factory) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 10L, TimeUnit.SECONDS, new LinkedBlockingQueue<>(), factory);
        // Without this the single core thread would never time out, since the 10 s keep-alive
        // applies only to threads beyond the core size.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    /** The last limit elements in insertion order (the newest). */
    private static LinkedHashSet<String> newest(LinkedHashSet<String> ids, int limit) {
        // The same set is returned when it is within the limit.
        if (ids.size() <= limit) {
            return ids;
        }
        ArrayList<String> list = new ArrayList<>(ids);
        // With 502 ids and a limit of 500, the first two inserted are dropped.
        return new LinkedHashSet<>(list.subList(list.size() - limit, list.size()));
    }
}
