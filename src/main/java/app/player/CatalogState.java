/*
 * Value holder for one loaded catalog page: the page number, its items, whether more pages follow
 * and an optional ranking. Equality and hashing cover all four fields, and a null ranking is
 * allowed and hashed as 0.
 */
package app.player;

import java.util.List;

import app.catalog.ComicRanking;
import kotlin.jvm.internal.Intrinsics;

public final class CatalogState {
    public final int page;
    public final List items;
    public final boolean hasMore;
    public final ComicRanking ranking;

    public CatalogState(int page, List items, boolean hasMore, ComicRanking ranking) {
        // Only items is null-checked; ranking may be null.
        Intrinsics.checkNotNullParameter(items, "items");
        this.page = page;
        this.items = items;
        this.hasMore = hasMore;
        this.ranking = ranking;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof CatalogState)) {
            return false;
        }
        CatalogState that = (CatalogState) other;
        if (this.page != that.page) {
            return false;
        }
        if (!Intrinsics.areEqual(this.items, that.items)) {
            return false;
        }
        if (this.hasMore != that.hasMore) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ranking, that.ranking)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int itemsHash = (this.items.hashCode() + (Integer.hashCode(this.page) * 31)) * 31;
        int hasMoreHash = (Boolean.hashCode(this.hasMore) + itemsHash) * 31;
        ComicRanking ranking = this.ranking;
        // For example, page 1 with an empty items list (hash 1), hasMore false (hash 1237) and no
        // ranking gives (1*31+1)*31 = 992, then (1237+992)*31 = 69099, plus 0.
        return hasMoreHash + (ranking == null ? 0 : ranking.hashCode());
    }

    public final String toString() {
        int page = this.page;
        List items = this.items;
        boolean hasMore = this.hasMore;
        ComicRanking ranking = this.ranking;
        return "CatalogState(page=" + page + ", items=" + items + ", hasMore=" + hasMore + ", ranking=" + ranking + ")";
    }
}
