/*
 * Records one past search as its query text and its SearchType, as an immutable value compared,
 * hashed and printed by both fields.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class RecentSearch {
    public final String query;
    public final SearchType type;

    public RecentSearch(String query, SearchType type) {
        // Both fields are required, so equals and hashCode can use them without null checks.
        Intrinsics.checkNotNullParameter(query, "query");
        Intrinsics.checkNotNullParameter(type, "type");
        this.query = query;
        this.type = type;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RecentSearch)) {
            return false;
        }
        RecentSearch that = (RecentSearch) other;
        // The type is compared by identity with ==, not with equals.
        return Intrinsics.areEqual(this.query, that.query) && this.type == that.type;
    }

    @Override
    public final int hashCode() {
        return (this.query.hashCode() * 31) + this.type.hashCode();
    }

    @Override
    public final String toString() {
        return "RecentSearch(query=" + this.query + ", type=" + this.type + ')';
    }
}
