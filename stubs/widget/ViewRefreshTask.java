package widget;

import androidx.media3.ui.PlayerControlView;

// Stand-in for the player controls' posted refresh (MessageTask kind 11): the controls read the
// player's state again.
public final class ViewRefreshTask {
    public final PlayerControlView controls;

    public ViewRefreshTask(PlayerControlView controls) {
        this.controls = controls;
    }

    public void refresh() {
        controls.refresh();
    }
}
