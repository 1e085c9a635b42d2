/*
 * Describes one home-screen shelf: a key, a title, its entries and an optional callback for
 * showing more. Equality and hashing cover all four fields by value.
 */
package app.player;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import text.Strings;
import kotlin.jvm.internal.Intrinsics;

public final class Shelf {
    public final String key;
    public final String title;
    public final ArrayList entries;
    public final Function0 more;

    public Shelf(String key, String title, ArrayList entries, Function0 more) {
        // Only title is null-checked, but equals and hashCode dereference key and entries, so
        // those must be non-null too. more may be null.
        Intrinsics.checkNotNullParameter(title, "title");
        this.key = key;
        this.title = title;
        this.entries = entries;
        this.more = more;
    }

    public final boolean equals(Object other) {
        if (this != other) {
            if (other instanceof Shelf) {
                Shelf that = (Shelf) other;
                if (!this.key.equals(that.key) || !Intrinsics.areEqual(this.title, that.title) || !this.entries.equals(that.entries) || !Intrinsics.areEqual(this.more, that.more)) {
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
        String title = this.title;
        // The key hash times 31 is combined with the title through Strings.combineHash. Entries
        // and more are then folded in with the same multiplier, and a null more adds 0.
        int titleHash = Strings.combineHash(keyHash, 31, title);
        ArrayList entries = this.entries;
        int entriesHash = (entries.hashCode() + titleHash) * 31;
        Function0 more = this.more;
        return entriesHash + (more == null ? 0 : more.hashCode());
    }

    public final String toString() {
        String key = this.key;
        String title = this.title;
        ArrayList entries = this.entries;
        Function0 more = this.more;
        return "Shelf(key=" + key + ", title=" + title + ", entries=" + entries + ", more=" + more + ")";
    }
}
