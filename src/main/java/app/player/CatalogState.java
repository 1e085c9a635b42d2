package app.player;

import java.util.List;

import app.catalog.ComicRanking;
import kotlin.jvm.internal.Intrinsics;

/**
 * A loaded catalog page: page number, items, whether more pages follow, and an optional ranking.
 */
public final class CatalogState {
    public final int page;
    public final List items;
    public final boolean hasMore;
    public final ComicRanking ranking;

    public CatalogState(int i, List list, boolean z, ComicRanking comicRanking) {
        // Items must be non-null; an empty list is allowed, and ranking may be null.
        Intrinsics.checkNotNullParameter(list, "items");
        this.page = i;
        this.items = list;
        this.hasMore = z;
        this.ranking = comicRanking;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CatalogState)) {
            return false;
        }
        CatalogState catalogState = (CatalogState) obj;
        if (this.page != catalogState.page) {
            return false;
        }
        if (!Intrinsics.areEqual(this.items, catalogState.items)) {
            return false;
        }
        if (this.hasMore != catalogState.hasMore) {
            return false;
        }
        if (!Intrinsics.areEqual(this.ranking, catalogState.ranking)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Hash chain in order page, items, hasMore, ranking; a null ranking adds 0.
        int hashCode = (this.items.hashCode() + (Integer.hashCode(this.page) * 31)) * 31;
        int hashCode2 = (Boolean.hashCode(this.hasMore) + hashCode) * 31;
        ComicRanking comicRanking = this.ranking;
        return hashCode2 + (comicRanking == null ? 0 : comicRanking.hashCode());
    }

    public final String toString() {
        int i = this.page;
        List list = this.items;
        boolean z = this.hasMore;
        ComicRanking comicRanking = this.ranking;
        return "CatalogState(page=" + i + ", items=" + list + ", hasMore=" + z + ", ranking=" + comicRanking + ")";
    }
}
