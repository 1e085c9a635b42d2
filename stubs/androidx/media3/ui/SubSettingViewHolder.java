package androidx.media3.ui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for Media3's PlayerControlView.SubSettingViewHolder: one row of the speeds (PlaybackSpeedAdapter)
// or of the track options (TrackSelectionAdapter), a focusable text.
public final class SubSettingViewHolder extends RecyclerView.ViewHolder<RecyclerView.Adapter> {
    public final TextView text;

    SubSettingViewHolder(ViewGroup parent) {
        super(new TextView(parent.getContext()));
        text = (TextView) itemView;
        text.setTextColor(Color.WHITE);
        text.setFocusable(true);
    }
}
