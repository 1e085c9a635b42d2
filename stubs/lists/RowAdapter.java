package lists;

import playerui.ControlsView;
import playerui.OptionList;

// Stand-in for Media3's PlayerControlView.SettingsAdapter under the name the settings rows use for
// it; the adapter itself is playerui.OptionList.
public final class RowAdapter extends OptionList {
    public RowAdapter(ControlsView controls, String[] titles) {
        super(controls, titles);
    }
}
