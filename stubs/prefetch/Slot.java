package prefetch;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for RecyclerView's GapWorker.Task: one item to prefetch. recyclerView is the list it is
// for (null when the slot is unused), urgent that it is needed now, weight how fast the list moves
// toward it, distance how far it is from the visible items (SortComparator's default kind orders
// slots by these).
public final class Slot {
    public boolean urgent;
    public int weight;
    public int distance;
    public RecyclerView recyclerView;
}
