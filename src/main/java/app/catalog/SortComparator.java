package app.catalog;

import java.io.File;
import java.util.Comparator;

import app.player.ImageLoadItem;
import app.player.ImageLoadRequest;
import common.Values;
import core.Triple;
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
                return Values.compareValues((Integer)((Triple)objB).first, (Integer)((Triple)objA).first);
            }
            case 1: {
                return Values.compareValues(((GestureTarget)objB).priority, ((GestureTarget)objA).priority);
            }
            case 2: {
                return Values.compareValues(((GestureTarget)objB).priority, ((GestureTarget)objA).priority);
            }
            case 3: {
                return Values.compareValues(((GestureTarget)objB).priority, ((GestureTarget)objA).priority);
            }
            case 4: {
                // Kinds 4, 6 and 7 sort ascending.
                return Values.compareValues(((Rated)objA).rating, ((Rated)objB).rating);
            }
            case 5: {
                return Values.compareValues(((File)objB).lastModified(), ((File)objA).lastModified());
            }
            case 6: {
                return Values.compareValues(((ImageLoadRequest)objA).decodeSize, ((ImageLoadRequest)objB).decodeSize);
            }
            case 7: {
                return Values.compareValues(((ImageLoadItem)objA).order, ((ImageLoadItem)objB).order);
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
