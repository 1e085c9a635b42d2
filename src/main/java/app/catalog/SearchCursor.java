/*
 * Position in a paged search, holding the search identifier, a passback value, an optional numeric
 * offset and an update time. It has value equality and hashing.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;
import text.Strings;

public final class SearchCursor {
    public final String searchId;
    public final String passback;
    public final Integer offset;
    public final long updatedAt;

    public SearchCursor(final String searchId, final String passback, final Integer offset, final long updatedAt) {
        // searchId and passback must be non-null; offset may be null.
        Intrinsics.checkNotNullParameter(searchId, "searchId");
        Intrinsics.checkNotNullParameter(passback, "passback");
        this.searchId = searchId;
        this.passback = passback;
        this.offset = offset;
        this.updatedAt = updatedAt;
    }

    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SearchCursor)) {
            return false;
        }
        final SearchCursor that = (SearchCursor) other;
        if (!Intrinsics.areEqual(this.searchId, that.searchId)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.passback, that.passback)) {
            return false;
        }
        // Offsets are compared null-safely, so two cursors with null offsets can still be equal.
        if (!Intrinsics.areEqual(this.offset, that.offset)) {
            return false;
        }
        return this.updatedAt == that.updatedAt;
    }

    public int hashCode() {
        // The hash folds searchId, passback, offset and updatedAt with multiplier 31, and
        // Strings.combineHash handles the passback step.
        int result = Strings.combineHash(this.searchId.hashCode() * 31, 31, this.passback);
        final Integer offset = this.offset;
        // A null offset contributes 0.
        result = (result + ((offset == null) ? 0 : offset.hashCode())) * 31;
        result = result + Long.hashCode(this.updatedAt);
        return result;
    }

    public String toString() {
        return "SearchCursor(searchId=" + this.searchId + ", passback=" + this.passback + ", offset=" + this.offset + ", updatedAt=" + this.updatedAt + ")";
    }
}
