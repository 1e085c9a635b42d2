package result;

import java.util.Map;

import app.catalog.CatalogPage;
import app.catalog.LibraryState;
import app.catalog.SearchType;

/**
 * What the library load (MessageTask kind 6) hands back on success: the library state and the
 * cached home page of each content type with the time it was saved.
 */
public final class CacheLoadSuccess {
    public final LibraryState state;
    public final Map<SearchType, CatalogPage> pages;
    public final Map<SearchType, Long> savedTimes;

    public CacheLoadSuccess(LibraryState state, Map pages, Map savedTimes) {
        this.state = state;
        this.pages = pages;
        this.savedTimes = savedTimes;
    }

    @Override
    public String toString() {
        return "CacheLoadSuccess(pages=" + pages.keySet() + ", savedTimes=" + savedTimes + ")";
    }
}
