package app.catalog;

import java.io.File;
import java.util.Comparator;

import app.player.PendingLoad;
import app.player.ImageLoadRequest;
import kotlin.Triple;
import kotlin.comparisons.ComparisonsKt;
import prefetch.Slot;

/**
 * One ordering picked by kind. Kinds 0, 1, 2, 3 and 5 compare b to a, which sorts descending:
 * highest first, or newest file first.
 */
public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(final Object objA, final Object objB) {
        switch (this.kind) {
            case 0: {
                return ComparisonsKt.compareValues((Integer)((Triple)objB).getFirst(), (Integer)((Triple)objA).getFirst());
            }
            case 1: {
                return ComparisonsKt.compareValues(((WatchRecord)objB).updatedAt, ((WatchRecord)objA).updatedAt);
            }
            case 2: {
                return ComparisonsKt.compareValues(((WatchRecord)objB).updatedAt, ((WatchRecord)objA).updatedAt);
            }
            case 3: {
                return ComparisonsKt.compareValues(((WatchRecord)objB).updatedAt, ((WatchRecord)objA).updatedAt);
            }
            case 4: {
                // Kinds 4, 6 and 7 sort ascending.
                return ComparisonsKt.compareValues(((RankPosition)objA).rank, ((RankPosition)objB).rank);
            }
            case 5: {
                return ComparisonsKt.compareValues(((File)objB).lastModified(), ((File)objA).lastModified());
            }
            case 6: {
                return ComparisonsKt.compareValues(((ImageLoadRequest)objA).decodeSize, ((ImageLoadRequest)objB).decodeSize);
            }
            case 7: {
                return ComparisonsKt.compareValues(((PendingLoad)objA).priority, ((PendingLoad)objB).priority);
            }
            default: {
                // slots without a view last, then urgent ones first, then by weight descending and distance ascending
                final Slot slot;
                final boolean detached = (slot = (Slot)objA).recyclerView == null;
                final Slot slot2;
                final boolean detached2 = (slot2 = (Slot)objB).recyclerView == null;
                if (detached != detached2) {
                    if (detached) {
                        return 1;
                    }
                    return -1;
                }
                else {
                    final boolean urgent = slot.urgent;
                    if (urgent != slot2.urgent) {
                        if (!urgent) {
                            return 1;
                        }
                        return -1;
                    }
                    else {
                        // Subtraction is valid while weights and distances stay far from the int
                        // limits; large values of opposite sign would overflow.
                        final int weightDelta = slot2.weight - slot.weight;
                        if (weightDelta != 0) {
                            return weightDelta;
                        }
                        return slot.distance - slot2.distance;
                    }
                }
            }
        }
    }
}
