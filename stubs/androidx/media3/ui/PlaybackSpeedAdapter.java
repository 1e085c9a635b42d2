package androidx.media3.ui;

import android.view.ViewGroup;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.recyclerview.widget.RecyclerView;

// Stand-in for Media3's PlayerControlView.PlaybackSpeedAdapter: the speeds to pick from; a pick
// sets the player's speed (keeping its pitch) and closes the window.
public final class PlaybackSpeedAdapter extends RecyclerView.Adapter<SubSettingViewHolder> {
    private static final float[] SPEEDS = {0.5f, 0.75f, 1.0f, 1.25f, 1.5f, 2.0f};

    public final PlayerControlView controls;

    public PlaybackSpeedAdapter(PlayerControlView controls) {
        this.controls = controls;
    }

    @Override
    public SubSettingViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SubSettingViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(SubSettingViewHolder holder, int position) {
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
