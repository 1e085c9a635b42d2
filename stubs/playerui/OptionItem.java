package playerui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ClickActionHandler;

// Stand-in for Media3's PlayerControlView track selection adapters: the first row resets the
// track type to automatic (audio: ClickActionHandler kind 2) or turns it off (text: kind 4).
public final class OptionItem extends RecyclerView.Adapter<OptionItem.Holder> {
    public final ControlsView controls;
    public final int trackType;

    public OptionItem(ControlsView controls, int trackType) {
        this.controls = controls;
        this.trackType = trackType;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(parent.getContext());
        text.setTextColor(Color.WHITE);
        text.setFocusable(true);
        return new Holder(text);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TextView text = (TextView) holder.itemView;
        if (trackType == 3) {
            text.setText("关闭");
            text.setOnClickListener(new ClickActionHandler(4, this));
        } else {
            text.setText(controls.getResources().getString(com.hongguotv.nativeapp.R.string.exo_track_selection_auto));
            text.setOnClickListener(new ClickActionHandler(2, this));
        }
    }

    @Override
    public int getItemCount() {
        return 1;
    }

    // One option.
    public static final class Holder extends RecyclerView.ViewHolder<OptionItem> {
        Holder(TextView itemView) {
            super(itemView);
        }
    }
}
