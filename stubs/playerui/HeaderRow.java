package playerui;

import androidx.media3.exoplayer.ExoPlayerImpl;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import androidx.media3.common.PlaybackParameters;

// Stand-in for Media3's PlayerControlView.PlaybackSpeedAdapter: the speeds to pick from; a pick
// sets the player's speed (keeping its pitch) and closes the window.
public final class HeaderRow extends RecyclerView.Adapter<SubSettingHolder> {
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    public final ControlsView controls;

    public HeaderRow(ControlsView controls) {
        this.controls = controls;
    }

    @Override
    public SubSettingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubSettingHolder(parent);
    }

    @Override
    public void onBindViewHolder(SubSettingHolder holder, int position) {
        float speed = SPEEDS[position];
        holder.text.setText(speed + "x");
        holder.text.setOnClickListener(view -> {
            if (controls.player instanceof ExoPlayerImpl) {
                ExoPlayerImpl player = (ExoPlayerImpl) controls.player;
                player.setPlaybackParameters(new PlaybackParameters(speed, player.getPlaybackParameters().pitch));
            }
            controls.dialog.dismiss();
        });
    }

    @Override
    public int getItemCount() {
        return SPEEDS.length;
    }
}
