package cache;

import java.util.Map;

import app.catalog.CatalogPage;
import app.catalog.LibrarySnapshot;
import app.catalog.LibraryState;

/**
 * Decodes what the library keeps in its prefs when it loads (MessageTask kind 6): the library
 * values written by PrefsBatchCommit/JsonSerializer/ProgressJsonTask, and one cached home page as
 * HistorySnapshotTask writes it.
 */
public final class CacheCodec {
    /**
     * Holds only static decoders and is never instantiated.
     */
    private CacheCodec() {
    }

    /** The library state from all stored prefs values; missing or bad entries read as empty. */
    public static LibraryState readState(Map all) {
        return LibraryState.fromPrefs(all);
    }

    /** The cached home page ({savedAt, hasMore, items}) or null when blank, malformed, empty or too old at now. */
    public static CatalogPage readPage(String json, long now) {
        // Age is measured against the given now, not the clock, so callers fix the time for the
        // check.
        return LibrarySnapshot.readHomePage(json, now);
    }
}
