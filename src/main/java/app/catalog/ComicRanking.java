/*
 * Ranking snapshot holding a map of positions, a page count and a display text for the last
 * update, with value-based equality, hashing and toString.
 */
package app.catalog;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;
import text.Strings;

public final class ComicRanking {
    public final LinkedHashMap positions;
    public final int totalPages;
    public final String updatedText;

    public ComicRanking(final LinkedHashMap positions, final int totalPages, final String updatedText) {
        // updatedText must be non-null; a null value throws from this check before any field is
        // assigned.
        Intrinsics.checkNotNullParameter(updatedText, "updatedText");
        this.positions = positions;
        this.totalPages = totalPages;
        this.updatedText = updatedText;
    }

    public boolean equals(final Object other) {
        if (this != other) {
            // positions is compared with Map.equals, so two rankings holding the same entries are
            // equal even when the entries were inserted in a different order.
            if (!(other instanceof ComicRanking) || !this.positions.equals(((ComicRanking)other).positions) || this.totalPages != ((ComicRanking)other).totalPages || !Intrinsics.areEqual(this.updatedText, ((ComicRanking)other).updatedText)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int result = this.positions.hashCode();
        result = result * 31 + Integer.hashCode(this.totalPages);
        result = result * 31 + this.updatedText.hashCode();
        return result;
    }

    public String toString() {
        return Strings.appendAndBuild(new StringBuilder("ComicRanking(positions=").append(this.positions).append(", totalPages=").append(this.totalPages).append(", updatedText="), this.updatedText, ")");
    }
}
