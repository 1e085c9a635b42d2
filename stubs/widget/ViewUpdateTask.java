package widget;

import androidx.media3.ui.PlayerControlView;

// Stand-in for the player controls' posted hide (MessageTask kind 10): update(false) hides the
// controls once their show timeout has passed.
public final class ViewUpdateTask {
    public final PlayerControlView controls;

    public ViewUpdateTask(PlayerControlView controls) {
        this.controls = controls;
    }

    public void update(boolean visible) {
        controls.setVisible(visible);
    }
}
