package app.player;

import java.util.LinkedHashMap;

import kotlin.jvm.internal.Intrinsics;

/**
 * Saved screen position: focused key, shelf, column and row, vertical scroll, and horizontal
 * offsets by shelf.
 */
public final class Position {
    public final String focus;
    public final String shelf;
    public final int column;
    public final int row;
    public final int vertical;
    /**
     * LinkedHashMap keeps entry order, and equals and hashCode depend on its contents.
     */
    public final LinkedHashMap horizontal;

    public Position(String str, String str2, int i, int i2, int i3, LinkedHashMap linkedHashMap) {
        // Only focus is checked; shelf may be null, but a null horizontal map fails in equals and
        // hashCode.
        Intrinsics.checkNotNullParameter(str, "focus");
        this.focus = str;
        this.shelf = str2;
        this.column = i;
        this.row = i2;
        this.vertical = i3;
        this.horizontal = linkedHashMap;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Position) {
                Position other = (Position) obj;
                if (!Intrinsics.areEqual(this.focus, other.focus) || !Intrinsics.areEqual(this.shelf, other.shelf) || this.column != other.column || this.row != other.row || this.vertical != other.vertical || !this.horizontal.equals(other.horizontal)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.focus.hashCode() * 31;
        String str = this.shelf;
        int i1 = (hashCode + (str == null ? 0 : str.hashCode())) * 31;
        int i2 = (Integer.hashCode(this.column) + i1) * 31;
        int i3 = (Integer.hashCode(this.row) + i2) * 31;
        int i4 = (Integer.hashCode(this.vertical) + i3) * 31;
        // Hash chain over all fields in declaration order, with 0 for a null shelf.
        return this.horizontal.hashCode() + i4;
    }

    public final String toString() {
        String str = this.focus;
        String str2 = this.shelf;
        int i = this.column;
        int i2 = this.row;
        int i3 = this.vertical;
        LinkedHashMap linkedHashMap = this.horizontal;
        return "Position(focus=" + str + ", shelf=" + str2 + ", column=" + i + ", row=" + i2 + ", vertical=" + i3 + ", horizontal=" + linkedHashMap + ")";
    }
}
