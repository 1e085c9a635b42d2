package app.catalog;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A backup a phone uploaded to the restore session, parsed and checked. The TV shows describe()
 * in its confirm dialog and merges snapshot when the user agrees.
 */
public final class QrData {
    /** Written into every backup so an unrelated JSON file is refused. */
    public static final String FORMAT = "hongguotv-library-backup";
    /**
     * Only a newer version is refused; an older one, or one with no version at all (read as 0), is
     * parsed.
     */
    public static final int VERSION = 1;

    public final LibrarySnapshot snapshot;
    /** When the backup was made (wall-clock ms; 0 when the file does not say). */
    public final long exportedAt;
    /** Whether the backup carried playback settings (else snapshot.settings are the defaults). */
    public final boolean hasSettings;

    public QrData(LibrarySnapshot snapshot, long exportedAt, boolean hasSettings) {
        this.snapshot = snapshot;
        this.exportedAt = exportedAt;
        this.hasSettings = hasSettings;
    }

    /**
     * Parses a backup as Library.backupJson writes it. Throws IllegalArgumentException with a
     * message for the phone when the text is not such a backup; single bad entries inside a
     * valid backup are skipped.
     */
    public static QrData parse(String text) {
        // Every IllegalArgumentException message here is shown on the phone, so it must stay
        // readable to the user.
        if (text == null || text.trim().isEmpty()) {
            throw new IllegalArgumentException("备份内容为空");
        }
        JSONObject root;
        try {
            root = new JSONObject(text.trim());
        } catch (JSONException e) {
            throw new IllegalArgumentException("不是有效的 JSON 文件");
        }
        if (!FORMAT.equals(root.optString("format", ""))) {
            throw new IllegalArgumentException("不是本应用导出的备份文件");
        }
        if (root.optInt("version", 0) > VERSION) {
            throw new IllegalArgumentException("备份来自更新版本的应用，请先升级");
        }
        // A list of the wrong type anywhere fails the whole parse; the caps are the same as for
        // prefs.
        ArrayList<Series> favorites = LibrarySnapshot.readSeriesList(arrayOf(root, "favorites"), LibrarySnapshot.MAX_FAVORITES);
        ArrayList<WatchRecord> progress = LibrarySnapshot.readRecords(arrayOf(root, "progress"), LibrarySnapshot.MAX_PROGRESS);
        LinkedHashSet<String> watched = LibrarySnapshot.readIds(arrayOf(root, "watched"), LibrarySnapshot.MAX_WATCHED);
        ArrayList<RecentSearch> searches = LibrarySnapshot.readSearches(arrayOf(root, "searches"), LibrarySnapshot.MAX_SEARCHES);
        ArrayList<Series> later = LibrarySnapshot.readSeriesList(arrayOf(root, "later"), LibrarySnapshot.MAX_LATER);
        LinkedHashSet<String> hidden = LibrarySnapshot.readIds(arrayOf(root, "hidden"), LibrarySnapshot.MAX_HIDDEN);
        Object settingsValue = root.opt("settings");
        // org.json gives JSONObject.NULL for an explicit null, so "settings": null is refused;
        // only an absent key means defaults.
        if (settingsValue != null && !(settingsValue instanceof JSONObject)) {
            throw new IllegalArgumentException("备份中的播放设置格式不正确");
        }
        BackupSettings settings = LibrarySnapshot.readSettings((JSONObject) settingsValue);
        LibrarySnapshot snapshot = new LibrarySnapshot(favorites, progress, watched, searches, settings, later, hidden);
        // A negative exportedAt is clamped to 0, the same as a missing one.
        return new QrData(snapshot, Math.max(root.optLong("exportedAt", 0L), 0L), settingsValue != null);
    }

    /** A missing list is empty; a value of the wrong type makes the whole backup invalid. */
    private static JSONArray arrayOf(JSONObject root, String key) {
        // An explicit JSON null comes back as JSONObject.NULL, not null, so it counts as the wrong
        // type.
        Object value = root.opt(key);
        if (value == null) {
            return null;
        }
        if (!(value instanceof JSONArray)) {
            throw new IllegalArgumentException("备份中的 " + key + " 格式不正确");
        }
        return (JSONArray) value;
    }

    /** One line for the confirm dialog, e.g. "收藏 3 部、观看记录 5 条、稍后看 1 部、已看完 2 部". */
    public String describe() {
        // Counts are taken after the caps and de-duplication, so they can be lower than the file's
        // entries.
        return "收藏 " + snapshot.favorites.size() + " 部、观看记录 " + snapshot.records.size() + " 条、稍后看 "
                + snapshot.later.size() + " 部、已看完 " + snapshot.watched.size() + " 部、搜索词 "
                + snapshot.searches.size() + " 个、隐藏推荐 " + snapshot.hidden.size() + " 部";
    }

    @Override
    public String toString() {
        return "QrData(snapshot=" + snapshot + ", exportedAt=" + exportedAt + ", hasSettings=" + hasSettings + ")";
    }
}
