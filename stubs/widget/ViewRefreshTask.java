package widget;

import playerui.ControlsView;

// Stand-in for the player controls' posted refresh (MessageTask kind 11): the controls read the
// player's state again.
public final class ViewRefreshTask {
    public final ControlsView controls;

    public ViewRefreshTask(ControlsView controls) {
        this.controls = controls;
    }

    public void refresh() {
        controls.refresh();
    }
}
