/*
 * Pairs an optional numeric rank with a required heat text, as an immutable value compared and
 * hashed by both fields.
 */
package app.catalog;

import kotlin.jvm.internal.Intrinsics;

public final class RankPosition {
    public final Integer rank;
    public final String heat;

    public RankPosition(Integer rank, String heat) {
        // Only heat is checked; rank may be null.
        Intrinsics.checkNotNullParameter(heat, "heat");
        this.rank = rank;
        this.heat = heat;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof RankPosition)) {
            return false;
        }
        RankPosition that = (RankPosition) other;
        return Intrinsics.areEqual(this.rank, that.rank) && Intrinsics.areEqual(this.heat, that.heat);
    }

    @Override
    public final int hashCode() {
        // A null rank contributes 0, so a null rank and a rank with hash 0 combine the same way
        // with heat.
        return ((this.rank == null ? 0 : this.rank.hashCode()) * 31) + this.heat.hashCode();
    }

    @Override
    public final String toString() {
        return "RankPosition(rank=" + this.rank + ", heat=" + this.heat + ')';
    }
}
