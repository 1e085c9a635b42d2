package androidx.media3.ui;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ClickActionHandler;

// Stand-in for Media3's PlayerControlView track selection adapters: the first row resets the
// track type to automatic (audio: ClickActionHandler kind 2) or turns it off (text: kind 4).
public final class TrackSelectionAdapter extends RecyclerView.Adapter<SubSettingViewHolder> {
    public final PlayerControlView controls;
    public final int trackType;

    public TrackSelectionAdapter(PlayerControlView controls, int trackType) {
        this.controls = controls;
        this.trackType = trackType;
    }

    @Override
    public SubSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubSettingViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(SubSettingViewHolder holder, int position) {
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
        // Only the first row here; Media3 adds a row for each available track after it.
        return 1;
    }
}
