package androidx.media3.ui;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

// Stand-in for Media3's PlayerControlView.SettingViewHolder: one row of the settings window.
public final class SettingViewHolder extends RecyclerView.ViewHolder<SettingsAdapter> {
    public final PlayerControlView controls;
    public final TextView title;
    public final TextView value;

    public SettingViewHolder(View itemView, PlayerControlView controls, TextView title, TextView value) {
        super(itemView);
        this.controls = controls;
        this.title = title;
        this.value = value;
    }
}
