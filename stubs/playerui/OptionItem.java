package playerui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ClickActionHandler;

// Stand-in for Media3's PlayerControlView track selection adapters: the first row resets the
// track type to automatic (audio: ClickActionHandler kind 2) or turns it off (text: kind 4).
public final class OptionItem extends RecyclerView.Adapter<SubSettingHolder> {
    public final ControlsView controls;
    public final int trackType;

    public OptionItem(ControlsView controls, int trackType) {
        this.controls = controls;
        this.trackType = trackType;
    }

    @Override
    public SubSettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubSettingHolder(parent);
    }

    @Override
    public void onBindViewHolder(SubSettingHolder holder, int position) {
        TextView text = holder.text;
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
}
