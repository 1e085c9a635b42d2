/*
 * Comparators chosen by kind. Kind 0 orders ResultMapper's (height, label, track) triples by
 * height, highest first. Kinds 1–3 put the newest WatchRecords first, 4 orders RankPositions by
 * ascending rank, and 5 puts the most recently modified files first. Kind 6 orders image requests
 * by smallest decode size, 7 orders pending loads by ascending priority, and any other kind orders
 * prefetch slots.
 */
package app.catalog;

import java.io.File;
import java.util.Comparator;

import app.player.PendingLoad;
import app.player.ImageLoadRequest;
import kotlin.Triple;
import kotlin.comparisons.ComparisonsKt;
import prefetch.Slot;

public final class SortComparator implements Comparator {
    public final int kind;

    public SortComparator(final int kind) {
        this.kind = kind;
    }

    @Override
    public final int compare(final Object a, final Object b) {
        switch (this.kind) {
            case 0: {
                // Passing b before a reverses the natural order and gives descending results;
                // kinds 1, 2, 3 and 5 use the same swap.
                return ComparisonsKt.compareValues((Integer)((Triple)b).getFirst(), (Integer)((Triple)a).getFirst());
            }
            case 1: {
                return ComparisonsKt.compareValues(((WatchRecord)b).updatedAt, ((WatchRecord)a).updatedAt);
            }
            case 2: {
                return ComparisonsKt.compareValues(((WatchRecord)b).updatedAt, ((WatchRecord)a).updatedAt);
            }
            case 3: {
                return ComparisonsKt.compareValues(((WatchRecord)b).updatedAt, ((WatchRecord)a).updatedAt);
            }
            case 4: {
                return ComparisonsKt.compareValues(((RankPosition)a).rank, ((RankPosition)b).rank);
            }
            case 5: {
                return ComparisonsKt.compareValues(((File)b).lastModified(), ((File)a).lastModified());
            }
            case 6: {
                return ComparisonsKt.compareValues(((ImageLoadRequest)a).decodeSize, ((ImageLoadRequest)b).decodeSize);
            }
            case 7: {
                return ComparisonsKt.compareValues(((PendingLoad)a).priority, ((PendingLoad)b).priority);
            }
            default: {
                // slots without a view last, then urgent ones first, then by weight descending and distance ascending
                final Slot slotA;
                final boolean detachedA = (slotA = (Slot)a).recyclerView == null;
                final Slot slotB;
                final boolean detachedB = (slotB = (Slot)b).recyclerView == null;
                if (detachedA != detachedB) {
                    if (detachedA) {
                        return 1;
                    }
                    return -1;
                }
                else {
                    final boolean urgentA = slotA.urgent;
                    if (urgentA != slotB.urgent) {
                        if (!urgentA) {
                            return 1;
                        }
                        return -1;
                    }
                    else {
                        // Example: weight 5 for A and 3 for B give 3 - 5 = -2, so A sorts first;
                        // equal weights fall through to distance, where the nearer slot wins.
                        final int weightDelta = slotB.weight - slotA.weight;
                        if (weightDelta != 0) {
                            return weightDelta;
                        }
                        return slotA.distance - slotB.distance;
                    }
                }
            }
        }
    }
}
