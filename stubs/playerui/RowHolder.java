package playerui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;


// Stand-in for Media3's PlayerControlView.SettingViewHolder: one row of the settings window.
public final class RowHolder extends RecyclerView.ViewHolder<OptionList> {
    public final ControlsView controls;
    public final TextView title;
    public final TextView value;

    public RowHolder(View itemView, ControlsView controls, TextView title, TextView value) {
        super(itemView);
        this.controls = controls;
        this.title = title;
        this.value = value;
    }
}
