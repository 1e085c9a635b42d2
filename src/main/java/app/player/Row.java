package app.player;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A shelf row's container, horizontal scroller and card list, compared by value.
 */
public final class Row {
    public final String key;
    public final LinearLayout block;
    public final HorizontalScrollView horizontal;
    /**
     * A mutable list in equals and hashCode, so changing cards changes the row's hash.
     */
    public final ArrayList cards;

    public Row(String str, LinearLayout linearLayout, HorizontalScrollView horizontalScrollView, ArrayList arrayList) {
        this.key = str;
        this.block = linearLayout;
        this.horizontal = horizontalScrollView;
        this.cards = arrayList;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Row) {
                Row other = (Row) obj;
                // Every field is compared with equals directly, so none may be null.
                if (!this.key.equals(other.key) || !this.block.equals(other.block) || !this.horizontal.equals(other.horizontal) || !this.cards.equals(other.cards)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int hashCode = this.key.hashCode() * 31;
        LinearLayout linearLayout = this.block;
        int hashCode2 = (hashCode + linearLayout.hashCode()) * 31;
        HorizontalScrollView horizontalScrollView = this.horizontal;
        // Hash chain over key, block, scroller and cards in that order.
        return this.cards.hashCode() + ((hashCode2 + horizontalScrollView.hashCode()) * 31);
    }

    public final String toString() {
        String str = this.key;
        LinearLayout linearLayout = this.block;
        HorizontalScrollView horizontalScrollView = this.horizontal;
        ArrayList arrayList = this.cards;
        return "Row(key=" + str + ", block=" + linearLayout + ", horizontal=" + horizontalScrollView + ", cards=" + arrayList + ")";
    }
}
