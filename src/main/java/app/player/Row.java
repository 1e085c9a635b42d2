/*
 * Groups one shelf row on screen: its key, the outer block view, the horizontal scroller and the
 * cards it holds. Equality and hashing run over all four fields, and the cards are compared
 * element by element.
 */
package app.player;

import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public final class Row {
    public final String key;
    public final LinearLayout block;
    public final HorizontalScrollView horizontal;
    /**
     * Holds Card objects. Because Card equality includes the pending flag, changing any card's
     * flag also changes this row's equals and hashCode.
     */
    public final ArrayList cards;

    /**
     * No argument is null-checked, but equals and hashCode dereference every field.
     */
    public Row(String key, LinearLayout block, HorizontalScrollView horizontal, ArrayList cards) {
        this.key = key;
        this.block = block;
        this.horizontal = horizontal;
        this.cards = cards;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Row) {
                Row that = (Row) other;
                if (!this.key.equals(that.key) || !this.block.equals(that.block) || !this.horizontal.equals(that.horizontal) || !this.cards.equals(that.cards)) {
                    return false;
                }
                return true;
            }
            return false;
        }
        return true;
    }

    public final int hashCode() {
        int keyHash = this.key.hashCode() * 31;
        LinearLayout block = this.block;
        int throughBlock = (keyHash + block.hashCode()) * 31;
        HorizontalScrollView horizontal = this.horizontal;
        return this.cards.hashCode() + ((throughBlock + horizontal.hashCode()) * 31);
    }

    public final String toString() {
        String key = this.key;
        LinearLayout block = this.block;
        HorizontalScrollView horizontal = this.horizontal;
        ArrayList cards = this.cards;
        return "Row(key=" + key + ", block=" + block + ", horizontal=" + horizontal + ", cards=" + cards + ")";
    }
}
