package androidx.recyclerview.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

// Stand-in for AndroidX RecyclerView: a vertical list that binds every item of its adapter (no
// recycling, no scrolling of its own). getAdapterPositionInRecyclerView(holder) is the holder's
// position in this recycler's adapter, or -1 when the holder is not bound here.
public class RecyclerView extends LinearLayout {
    public static final int NO_POSITION = -1;

    private Adapter adapter;
    private final ArrayList<ViewHolder> holders = new ArrayList<>();

    public RecyclerView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public Adapter getAdapter() {
        return adapter;
    }

    public void setAdapter(Adapter newAdapter) {
        if (adapter != null) {
            adapter.recycler = null;
        }
        adapter = newAdapter;
        if (newAdapter != null) {
            newAdapter.recycler = this;
        }
        rebind();
    }

    public int getAdapterPositionInRecyclerView(ViewHolder holder) {
        if (holder.recycler != this || holder.adapter != adapter) {
            return NO_POSITION;
        }
        return holder.position;
    }

    @SuppressWarnings("unchecked")
    void rebind() {
        for (ViewHolder holder : holders) {
            holder.adapter = null;
            holder.recycler = null;
            holder.position = NO_POSITION;
        }
        holders.clear();
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int position = 0; position < adapter.getItemCount(); position++) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.adapter = adapter;
            holder.recycler = this;
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            holders.add(holder);
            addView(holder.itemView);
        }
    }

    // Stand-in for RecyclerView.Adapter.
    public abstract static class Adapter<VH extends ViewHolder> {
        RecyclerView recycler;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public final void notifyDataSetChanged() {
            if (recycler != null) {
                // Rebinds at once and builds new holders for every item, while AndroidX only marks
                // the data changed and rebinds on the next layout.
                recycler.rebind();
            }
        }
    }

    // Stand-in for RecyclerView.ViewHolder: itemView, and the adapter and recycler it is bound to
    // (null when unbound).
    public abstract static class ViewHolder<A extends Adapter> {
        public final View itemView;
        public A adapter;
        public RecyclerView recycler;
        int position = NO_POSITION;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }
}
