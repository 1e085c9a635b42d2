/*
 * Orders PendingLoad items by the delegate comparator, and on a tie by ascending sequence, so the
 * earlier-created load sorts first.
 */
package app.player;

import app.catalog.SortComparator;
import kotlin.jvm.internal.Intrinsics;

import java.util.Comparator;

public final class TieBreakComparator implements Comparator {
    public final SortComparator delegate;

    public TieBreakComparator(SortComparator delegate) {
        this.delegate = delegate;
    }

    @Override
    public final int compare(Object first, Object second) {
        int result = delegate.compare(first, second);
        if (result != 0) {
            return result;
        }
        return Intrinsics.compare(((PendingLoad) first).sequence, ((PendingLoad) second).sequence);
    }
}
