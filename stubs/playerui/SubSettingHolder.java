package playerui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for Media3's PlayerControlView.SubSettingViewHolder: one row of the speeds (HeaderRow)
// or of the track options (OptionItem), a focusable text.
public final class SubSettingHolder extends RecyclerView.ViewHolder<RecyclerView.Adapter> {
    public final TextView text;

    SubSettingHolder(ViewGroup parent) {
        super(new TextView(parent.getContext()));
        text = (TextView) itemView;
        text.setTextColor(Color.WHITE);
        text.setFocusable(true);
    }
}
