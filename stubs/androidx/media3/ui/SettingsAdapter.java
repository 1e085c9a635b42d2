package androidx.media3.ui;

import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.player.ClickActionHandler;

// Stand-in for Media3's PlayerControlView.SettingsAdapter: the settings window's rows (0 speed,
// 1 audio track), each a title over its current value (items). A click on a row is
// ClickActionHandler kind 3.
public class SettingsAdapter extends RecyclerView.Adapter<SettingViewHolder> {
    public final PlayerControlView controls;
    public final String[] titles;
    public final String[] items;

    public SettingsAdapter(PlayerControlView controls, String[] titles) {
        this.controls = controls;
        this.titles = titles;
        this.items = new String[titles.length];
    }

    @Override
    public SettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setFocusable(true);
        TextView title = new TextView(parent.getContext());
        title.setTextColor(Color.WHITE);
        TextView value = new TextView(parent.getContext());
        value.setTextColor(Color.LTGRAY);
        row.addView(title);
        row.addView(value);
        SettingViewHolder holder = new SettingViewHolder(row, controls, title, value);
        row.setOnClickListener(new ClickActionHandler(3, holder));
        return holder;
    }

    @Override
    public void onBindViewHolder(SettingViewHolder holder, int position) {
        holder.title.setText(titles[position]);
        // A missing value shows as empty text here, while Media3 hides the value view.
        holder.value.setText(items[position] != null ? items[position] : "");
    }

    @Override
    public int getItemCount() {
        return titles.length;
    }
}
