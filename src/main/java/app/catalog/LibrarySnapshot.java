package app.catalog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.Pair;

/**
 * The library's records as one immutable value: what a backup carries and what a merge produces.
 * Field names match LibraryState. The static readers here parse the stored forms (prefs values and
 * backup JSON) for LibraryState, QrData and the home cache.
 */
public final class LibrarySnapshot {
    /**
     * These caps bound each list when read from prefs or a backup; entries past the cap are
     * dropped silently, never reported as an error.
     */
    public static final int MAX_FAVORITES = 500;
    public static final int MAX_PROGRESS = 200;
    public static final int MAX_WATCHED = 500;
    public static final int MAX_SEARCHES = 20;
    public static final int MAX_LATER = 100;
    public static final int MAX_HIDDEN = 500;

    /** A cached home page older than this is not shown; the site is asked again instead. */
    public static final long HOME_CACHE_MAX_AGE_MS = 7L * 24 * 60 * 60 * 1000;

    public final List<Series> favorites;
    public final List<WatchRecord> records;
    public final Set<String> watched;
    public final List<RecentSearch> searches;
    public final BackupSettings settings;
    public final List<Series> later;
    public final Set<String> hidden;

    /**
     * Stores the given collections as they are, without copying; equals and hashCode compare them
     * by content.
     */
    public LibrarySnapshot(List favorites, List records, Set watched, List searches, BackupSettings settings, List later, Set hidden) {
        this.favorites = favorites;
        this.records = records;
        this.watched = watched;
        this.searches = searches;
        this.settings = settings;
        this.later = later;
        this.hidden = hidden;
    }

    /**
     * readSettings falls back to these one field at a time, so one bad value does not reset the
     * other settings.
     */
    public static BackupSettings defaultSettings() {
        return new BackupSettings(1080, 1.0f, true, SearchType.DRAMA, FrameMode.FIT);
    }

    // ---- readers of the stored forms -------------------------------------------------------

    /** A JSON array of Series.toJson objects; entries without an id and repeated ids are skipped. */
    public static ArrayList<Series> readSeriesList(JSONArray array, int limit) {
        // The limit counts kept entries, not array positions: skipped or repeated entries do not
        // use it up, and a limit of 0 gives an empty list.
        ArrayList<Series> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        HashSet<String> seen = new HashSet<>();
        for (int i = 0; i < array.length() && result.size() < limit; i++) {
            Series series = Series.fromJson(array.optJSONObject(i));
            // Of two entries with the same id, the first in the array wins.
            if (series != null && seen.add(series.id)) {
                result.add(series);
            }
        }
        return result;
    }

    /** Watch records, newest first, one per series. */
    public static ArrayList<WatchRecord> readRecords(JSONArray array, int limit) {
        // Everything is read before any limit applies, because the limit must cut after sorting
        // and de-duplicating, not by array position.
        ArrayList<WatchRecord> all = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                WatchRecord record = WatchRecord.fromJson(array.optJSONObject(i));
                if (record != null) {
                    all.add(record);
                }
            }
        }
        // Must run before the loop below, which keeps only the first record of each series in this
        // order.
        all.sort(new SortComparator(1));
        ArrayList<WatchRecord> result = new ArrayList<>();
        HashSet<String> seen = new HashSet<>();
        for (WatchRecord record : all) {
            // Checked before adding, so a limit of 0 gives an empty list.
            if (result.size() >= limit) {
                break;
            }
            if (seen.add(record.series.id)) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * Recent searches as util.Codec.encode writes them: {"query", "type"} objects; a plain string
     * is a drama search. Blank queries and repeats are dropped.
     */
    public static ArrayList<RecentSearch> readSearches(JSONArray array, int limit) {
        ArrayList<RecentSearch> result = new ArrayList<>();
        if (array == null) {
            return result;
        }
        for (int i = 0; i < array.length() && result.size() < limit; i++) {
            Object item = array.opt(i);
            String query;
            SearchType type = null;
            if (item instanceof JSONObject) {
                JSONObject object = (JSONObject) item;
                query = object.optString("query", "");
                // A null from fromKey, or a plain string item, falls back to DRAMA below.
                type = SearchType.fromKey(object.optString("type", null));
            } else if (item instanceof String) {
                query = (String) item;
            } else {
                continue;
            }
            // Trimmed before the blank check and the repeat check, so " abc" and "abc" count as
            // one search.
            query = query.trim();
            if (query.isEmpty()) {
                continue;
            }
            RecentSearch search = new RecentSearch(query, type == null ? SearchType.DRAMA : type);
            // A linear scan, bounded by limit (20 where this is used).
            if (!result.contains(search)) {
                result.add(search);
            }
        }
        return result;
    }

    /** Ids from a JSON array (through JsonArrayMapper kind 0, which reads each element as a string). */
    public static LinkedHashSet<String> readIds(JSONArray array, int limit) {
        // Keeps first-seen order; an id that repeats after trimming is kept once and does not
        // count toward the limit.
        LinkedHashSet<String> result = new LinkedHashSet<>();
        if (array == null) {
            return result;
        }
        JsonArrayMapper mapper = new JsonArrayMapper(array, 0);
        for (int i = 0; i < array.length() && result.size() < limit; i++) {
            String id = ((String) mapper.invoke(i)).trim();
            if (!id.isEmpty()) {
                result.add(id);
            }
        }
        return result;
    }

    /** Ids kept in prefs as a string set (or, from older writes, as a JSON array text). */
    public static LinkedHashSet<String> readIds(Object value, int limit) {
        // The string-set form: non-string and blank elements are skipped, and the limit counts
        // kept ids only.
        if (value instanceof Collection) {
            LinkedHashSet<String> result = new LinkedHashSet<>();
            for (Object id : (Collection) value) {
                if (result.size() >= limit) {
                    break;
                }
                if (id instanceof String && !((String) id).trim().isEmpty()) {
                    result.add(((String) id).trim());
                }
            }
            return result;
        }
        // Text from older writes goes through the JSON array path; text that does not parse gives
        // an empty set.
        if (value instanceof String) {
            JSONArray array = parseArray((String) value);
            return readIds(array, limit);
        }
        // Null or any other type gives an empty set rather than an error.
        return new LinkedHashSet<>();
    }

    /** Favorite updates (ProgressJsonTask kind 0's form); JsonObjectMapper drops invalid entries. */
    public static LinkedHashMap<String, FavoriteUpdate> readUpdates(JSONObject object) {
        LinkedHashMap<String, FavoriteUpdate> result = new LinkedHashMap<>();
        if (object == null) {
            return result;
        }
        JsonObjectMapper mapper = new JsonObjectMapper(object, 2);
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            // A null pair is an entry the mapper refused; it is skipped.
            Pair pair = (Pair) mapper.invoke(keys.next());
            if (pair != null) {
                result.put((String) pair.getFirst(), (FavoriteUpdate) pair.getSecond());
            }
        }
        return result;
    }

    /**
     * Settings from prefs values or a backup object: unknown or missing values fall back to the
     * defaults (1080P, 1.0x, auto-next on, drama, fit).
     */
    public static BackupSettings readSettings(Object quality, Object speed, Object autoNext, Object type, Object frame) {
        BackupSettings defaults = defaultSettings();
        int q = defaults.quality;
        // intValue truncates, so a stored 1080.0 reads as 1080; a value not in
        // Resolutions.resolutions keeps the default.
        if (quality instanceof Number && Resolutions.resolutions.contains(((Number) quality).intValue())) {
            q = ((Number) quality).intValue();
        }
        float s = defaults.speed;
        // Compared after narrowing to float, so a stored double passes only when that narrowed
        // value is one of the listed speeds.
        if (speed instanceof Number && PlaybackSpeeds.speeds.contains(((Number) speed).floatValue())) {
            s = ((Number) speed).floatValue();
        }
        boolean a = autoNext instanceof Boolean ? (Boolean) autoNext : defaults.autoNext;
        SearchType t = type instanceof String ? SearchType.fromKey((String) type) : null;
        FrameMode f = frame instanceof String ? FrameMode.fromName((String) frame) : defaults.frame;
        return new BackupSettings(q, s, a, t == null ? defaults.type : t, f);
    }

    /** The settings object of a backup, with the prefs key names. */
    public static JSONObject settingsJson(BackupSettings settings) throws JSONException {
        // Key names match what readSettings(JSONObject) reads, so a backup's settings round-trip
        // through the same reader as prefs.
        return new JSONObject()
                .put("quality", settings.quality)
                .put("playbackSpeed", (double) settings.speed)
                .put("autoNext", settings.autoNext)
                .put("contentType", settings.type.label)
                .put("frameMode", settings.frame.name());
    }

    /**
     * A backup without a settings object gives the defaults.
     */
    public static BackupSettings readSettings(JSONObject object) {
        if (object == null) {
            return defaultSettings();
        }
        return readSettings(object.opt("quality"), object.opt("playbackSpeed"), object.opt("autoNext"),
                object.opt("contentType"), object.opt("frameMode"));
    }

    /** A JSON array text, or null when the text is blank or not an array. */
    public static JSONArray parseArray(String text) {
        // Null means "absent" to every reader here, which then returns an empty result.
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        // Malformed text is treated like a missing value, so one damaged prefs key cannot make
        // fromPrefs throw.
        try {
            return new JSONArray(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /** A JSON object text, or null when the text is blank or not an object. */
    public static JSONObject parseObject(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * One cached home page as HistorySnapshotTask writes it ({savedAt, hasMore, items}). Null when
     * the text is blank, malformed, without items, or older than HOME_CACHE_MAX_AGE_MS at now.
     */
    public static CatalogPage readHomePage(String json, long now) {
        JSONObject object = parseObject(json);
        if (object == null) {
            return null;
        }
        // A missing savedAt reads as -1 and is rejected; a savedAt later than now gives a negative
        // age and passes.
        long savedAt = object.optLong("savedAt", -1L);
        // HOME_CACHE_MAX_AGE_MS is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
        if (savedAt < 0L || now - savedAt > HOME_CACHE_MAX_AGE_MS) {
            return null;
        }
        // A cached page shows at most 30 series.
        ArrayList<Series> items = readSeriesList(object.optJSONArray("items"), 30);
        if (items.isEmpty()) {
            return null;
        }
        return new CatalogPage(items, object.optBoolean("hasMore", false), null);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof LibrarySnapshot)) {
            return false;
        }
        LibrarySnapshot that = (LibrarySnapshot) other;
        // Must compare the same seven fields that hashCode mixes.
        return favorites.equals(that.favorites) && records.equals(that.records) && watched.equals(that.watched)
                && searches.equals(that.searches) && settings.equals(that.settings)
                && later.equals(that.later) && hidden.equals(that.hidden);
    }

    @Override
    public int hashCode() {
        // Keep in step with equals: a field added there must be added here too.
        int result = favorites.hashCode();
        result = result * 31 + records.hashCode();
        result = result * 31 + watched.hashCode();
        result = result * 31 + searches.hashCode();
        result = result * 31 + settings.hashCode();
        result = result * 31 + later.hashCode();
        result = result * 31 + hidden.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Sizes only, so a log line does not carry the records themselves.
        return "LibrarySnapshot(favorites=" + favorites.size() + ", progress=" + records.size() + ", watched="
                + watched.size() + ", searches=" + searches.size() + ", settings=" + settings + ", later="
                + later.size() + ", hidden=" + hidden.size() + ")";
    }
}
