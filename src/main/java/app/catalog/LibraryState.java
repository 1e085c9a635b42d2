package app.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The local library as the screens read it, owned by app.player.Library and touched on the main
 * thread only. Lists and sets are replaced, never changed in place (callers assign immutable
 * ones), so a serializer that holds an older list keeps a consistent value. progressById and
 * favoriteUpdates are the two maps changed in place.
 */
public final class LibraryState {
    /**
     * Replace, never change in place: a serializer may still hold the previous list.
     */
    public List<Series> favorites;
    /** Watch records, newest first, one per series. */
    public List<WatchRecord> progress;
    /** progress by series id; kept in step with progress by whoever changes it. */
    public final Map<String, WatchRecord> progressById;
    /** Series marked as watched through. */
    public Set<String> watchedIds;
    /** Hot recommendations the user hid, oldest first. */
    public Set<String> hiddenIds;
    /** Watch-later list, newest first, with its ids. */
    public List<Series> laterSeries;
    public Set<String> laterIds;
    public List<RecentSearch> searches;
    public BackupSettings settings;
    /** Episode counts of favorites as the last check saw them, by series id. */
    public final LinkedHashMap<String, FavoriteUpdate> favoriteUpdates;
    /** Favorites with episodes not seen yet; Library recounts it on every change. */
    public int tab;
    /** Counts the library's changes, so a screen can tell whether it shows the latest state. */
    public int version;

    /**
     * Raw types: progress must hold WatchRecords and updates must map ids to FavoriteUpdates, or
     * the casts below fail.
     */
    public LibraryState(List favorites, List progress, Set watchedIds, List searches, BackupSettings settings,
            List laterSeries, Set hiddenIds, Map updates, int version) {
        this.favorites = favorites;
        this.progress = progress;
        this.progressById = new LinkedHashMap<>();
        for (WatchRecord record : (List<WatchRecord>) progress) {
            // If two records share a series id, the map keeps the later one, while the list keeps
            // both.
            this.progressById.put(record.series.id, record);
        }
        this.watchedIds = watchedIds;
        this.searches = searches;
        this.settings = settings;
        this.laterSeries = laterSeries;
        // Derived from laterSeries; whoever replaces laterSeries must recompute it.
        this.laterIds = idsOf(laterSeries);
        this.hiddenIds = hiddenIds;
        // Copied, so later changes to this map in place do not reach the caller's map.
        this.favoriteUpdates = new LinkedHashMap<>((Map<String, FavoriteUpdate>) updates);
        this.version = version;
        // Runs last because it reads both favorites and favoriteUpdates.
        recount();
    }

    /**
     * A state built from a merged or restored snapshot. Favorite updates are not part of a
     * snapshot; Library carries the known ones over when it takes the new state in.
     */
    public LibraryState(LibrarySnapshot snapshot, int version) {
        // With an empty updates map, tab is 0 until Library carries the known updates over.
        this(snapshot.favorites, snapshot.records, snapshot.watched, snapshot.searches, snapshot.settings,
                snapshot.later, snapshot.hidden, new LinkedHashMap<>(), version);
    }

    /**
     * Reads the library prefs ("native-library-v1") as Library writes them: JSON texts for
     * favorites, later, progress, searches and favoriteUpdates, string sets for watched and hidden,
     * typed values for the settings. A missing or unreadable value gives its empty default, so one
     * damaged key does not lose the others.
     */
    public static LibraryState fromPrefs(Map all) {
        // Unchecked cast; values of the wrong type become null through stringOf and then give
        // empty defaults.
        Map<String, ?> prefs = (Map<String, ?>) all;
        ArrayList<Series> favorites = LibrarySnapshot.readSeriesList(
                LibrarySnapshot.parseArray(stringOf(prefs.get("favorites"))), LibrarySnapshot.MAX_FAVORITES);
        ArrayList<Series> later = LibrarySnapshot.readSeriesList(
                LibrarySnapshot.parseArray(stringOf(prefs.get("later"))), LibrarySnapshot.MAX_LATER);
        ArrayList<WatchRecord> progress = LibrarySnapshot.readRecords(
                LibrarySnapshot.parseArray(stringOf(prefs.get("progress"))), LibrarySnapshot.MAX_PROGRESS);
        ArrayList<RecentSearch> searches = LibrarySnapshot.readSearches(
                LibrarySnapshot.parseArray(stringOf(prefs.get("searches"))), LibrarySnapshot.MAX_SEARCHES);
        // watched and hidden take the Object reader, which accepts the string-set form and the
        // older JSON text.
        LinkedHashSet<String> watched = LibrarySnapshot.readIds(prefs.get("watched"), LibrarySnapshot.MAX_WATCHED);
        LinkedHashSet<String> hidden = LibrarySnapshot.readIds(prefs.get("hidden"), LibrarySnapshot.MAX_HIDDEN);
        LinkedHashMap<String, FavoriteUpdate> updates = LibrarySnapshot.readUpdates(
                LibrarySnapshot.parseObject(stringOf(prefs.get("favoriteUpdates"))));
        BackupSettings settings = LibrarySnapshot.readSettings(prefs.get("quality"), prefs.get("playbackSpeed"),
                prefs.get("autoNext"), prefs.get("contentType"), prefs.get("frameMode"));
        // Updates are kept only for series that are still favorites.
        updates.keySet().retainAll(idsOf(favorites));
        // A state read from prefs starts at version 0.
        return new LibraryState(favorites, progress, watched, searches, settings, later, hidden, updates, 0);
    }

    /** Recomputes tab: the favorites whose last check saw episodes not seen yet. */
    public int recount() {
        // Counts favorites, not episodes; a favorite with no update entry is not counted.
        int count = 0;
        for (Series series : favorites) {
            FavoriteUpdate update = favoriteUpdates.get(series.id);
            if (update != null && update.unseenCount() > 0) {
                count++;
            }
        }
        tab = count;
        return count;
    }

    /**
     * Keeps the input order; repeated ids collapse to one.
     */
    public static LinkedHashSet<String> idsOf(Collection<Series> series) {
        LinkedHashSet<String> ids = new LinkedHashSet<>();
        for (Series item : series) {
            ids.add(item.id);
        }
        return ids;
    }

    /**
     * Null or a non-string gives null, which parseArray and parseObject treat as missing.
     */
    private static String stringOf(Object value) {
        return value instanceof String ? (String) value : null;
    }
}
