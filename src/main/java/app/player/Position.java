/*
 * Captures where focus and scrolling stood on a screen: the focused key, an optional shelf key, a
 * column, a row, a vertical offset and a map of horizontal positions. Instances compare and hash
 * by value over all six fields.
 */
package app.player;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

public final class Position {
    public final String focus;
    public final String shelf;
    public final int column;
    public final int row;
    public final int vertical;
    public final LinkedHashMap horizontal;

    public Position(String focus, String shelf, int column, int row, int vertical, LinkedHashMap horizontal) {
        // focus is the only checked argument. shelf may be null, but horizontal must not be,
        // because equals and hashCode read it directly.
        Intrinsics.checkNotNullParameter(focus, "focus");
        this.focus = focus;
        this.shelf = shelf;
        this.column = column;
        this.row = row;
        this.vertical = vertical;
        this.horizontal = horizontal;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Position) {
                Position that = (Position) other;
                // The horizontal maps match when they hold the same entries in any insertion
                // order, as the Map equals contract requires.
                if (!Intrinsics.areEqual(this.focus, that.focus) || !Intrinsics.areEqual(this.shelf, that.shelf) || this.column != that.column || this.row != that.row || this.vertical != that.vertical || !this.horizontal.equals(that.horizontal)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int focusHash = this.focus.hashCode() * 31;
        String shelf = this.shelf;
        int throughShelf = (focusHash + (shelf == null ? 0 : shelf.hashCode())) * 31;
        int throughColumn = (Integer.hashCode(this.column) + throughShelf) * 31;
        int throughRow = (Integer.hashCode(this.row) + throughColumn) * 31;
        int throughVertical = (Integer.hashCode(this.vertical) + throughRow) * 31;
        // A map's hash is the sum of its entry hashes, so it also ignores insertion order. A null
        // shelf adds 0.
        return this.horizontal.hashCode() + throughVertical;
    }

    public final String toString() {
        String focus = this.focus;
        String shelf = this.shelf;
        int column = this.column;
        int row = this.row;
        int vertical = this.vertical;
        LinkedHashMap horizontal = this.horizontal;
        return "Position(focus=" + focus + ", shelf=" + shelf + ", column=" + column + ", row=" + row + ", vertical=" + vertical + ", horizontal=" + horizontal + ")";
    }
}
