/*
 * Per-favorite update counters hold the total item count, the number already seen and the time of
 * the last check, with value equality. JsonObjectMapper builds these from stored JSON.
 */
package app.catalog;

public final class FavoriteUpdate {
    public final int total;
    public final int seen;
    public final long checkedAt;

    public FavoriteUpdate(final int total, final int seen, final long checkedAt) {
        this.total = total;
        this.seen = seen;
        this.checkedAt = checkedAt;
    }

    /**
     * Clamped at zero so a seen count above total never reports a negative number: total 8 with
     * seen 5 gives 3, while total 5 with seen 8 gives 0.
     */
    public final int unseenCount() {
        return Math.max(this.total - this.seen, 0);
    }

    public boolean equals(final Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof FavoriteUpdate)) {
            return false;
        }
        final FavoriteUpdate that = (FavoriteUpdate) other;
        if (this.total != that.total) {
            return false;
        }
        if (this.seen != that.seen) {
            return false;
        }
        return this.checkedAt == that.checkedAt;
    }

    public int hashCode() {
        int result = Integer.hashCode(this.total);
        result = result * 31 + Integer.hashCode(this.seen);
        result = result * 31 + Long.hashCode(this.checkedAt);
        return result;
    }

    public String toString() {
        return "FavoriteUpdate(total=" + this.total + ", seen=" + this.seen + ", checkedAt=" + this.checkedAt + ")";
    }
}
