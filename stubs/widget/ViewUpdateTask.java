package widget;

import playerui.ControlsView;

// Stand-in for the player controls' posted hide (MessageTask kind 10): update(false) hides the
// controls once their show timeout has passed.
public final class ViewUpdateTask {
    public final ControlsView controls;

    public ViewUpdateTask(ControlsView controls) {
        this.controls = controls;
    }

    public void update(boolean visible) {
        controls.setVisible(visible);
    }
}
