/*
 * One page of catalog results: the item list, whether another page follows, and optional ranking
 * data, all compared and hashed by value.
 */
package app.catalog;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class CatalogPage {
    public final ArrayList items;
    public final boolean hasMore;
    public final ComicRanking ranking;

    public CatalogPage(final ArrayList items, final boolean hasMore, final ComicRanking ranking) {
        this.items = items;
        this.hasMore = hasMore;
        this.ranking = ranking;
    }

    public boolean equals(final Object other) {
        if (this != other) {
            // Items and ranking go through the null-safe Intrinsics.areEqual, and a mismatch in
            // any of the three fields makes the pages unequal.
            if (!(other instanceof CatalogPage) || !Intrinsics.areEqual(this.items, ((CatalogPage)other).items) || this.hasMore != ((CatalogPage)other).hasMore || !Intrinsics.areEqual(this.ranking, ((CatalogPage)other).ranking)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int result = this.items.hashCode();
        result = result * 31 + Boolean.hashCode(this.hasMore);
        // A missing ranking contributes 0 to the hash.
        final ComicRanking ranking = this.ranking;
        result = result * 31 + ((ranking != null) ? ranking.hashCode() : 0);
        return result;
    }

    public String toString() {
        return "CatalogPage(items=" + this.items + ", hasMore=" + this.hasMore + ", ranking=" + this.ranking + ")";
    }
}
