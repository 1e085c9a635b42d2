package app.player;

import java.util.ArrayList;

import kotlin.jvm.functions.Function0;
import text.Strings;
import kotlin.jvm.internal.Intrinsics;

/**
 * A titled shelf of entries with an optional action for loading more.
 */
public final class Shelf {
    public final String key;
    public final String title;
    public final ArrayList entries;
    public final Function0 more;

    public Shelf(String str, String str2, ArrayList arrayList, Function0 supplier) {
        // Only title is checked; key and entries are dereferenced directly in equals and hashCode,
        // so they must not be null.
        Intrinsics.checkNotNullParameter(str2, "title");
        this.key = str;
        this.title = str2;
        this.entries = arrayList;
        this.more = supplier;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof Shelf) {
                Shelf other = (Shelf) obj;
                if (!this.key.equals(other.key) || !Intrinsics.areEqual(this.title, other.title) || !this.entries.equals(other.entries) || !Intrinsics.areEqual(this.more, other.more)) {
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
        String str = this.title;
        int hash = Strings.combineHash(hashCode, 31, str);
        ArrayList arrayList = this.entries;
        int hashCode2 = (arrayList.hashCode() + hash) * 31;
        Function0 supplier = this.more;
        // A null more action hashes as 0, matching the null-safe comparison in equals.
        return hashCode2 + (supplier == null ? 0 : supplier.hashCode());
    }

    public final String toString() {
        String str = this.key;
        String str2 = this.title;
        ArrayList arrayList = this.entries;
        Function0 supplier = this.more;
        return "Shelf(key=" + str + ", title=" + str2 + ", entries=" + arrayList + ", more=" + supplier + ")";
    }
}
