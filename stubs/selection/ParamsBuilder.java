package selection;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Stand-in for Media3's TrackSelectionParameters.Builder, started from existing parameters.
public final class ParamsBuilder {
    private final Set<Integer> disabledTrackTypes;
    private final Set<Integer> overriddenTrackTypes;
    private List<String> preferredTextLanguages;
    private int preferredTextRoleFlags;
    private int selectionFlags;

    public ParamsBuilder(Params parameters) {
        this.disabledTrackTypes = new LinkedHashSet<>(parameters.disabledTrackTypes);
        this.overriddenTrackTypes = new LinkedHashSet<>(parameters.overriddenTrackTypes);
        this.preferredTextLanguages = new ArrayList<>(parameters.preferredTextLanguages);
        this.preferredTextRoleFlags = parameters.preferredTextRoleFlags;
        this.selectionFlags = parameters.selectionFlags;
    }

    /** Media3's clearOverridesOfType. */
    public ParamsBuilder clearTrackType(int trackType) {
        overriddenTrackTypes.remove(trackType);
        return this;
    }

    public ParamsBuilder setTrackTypeDisabled(int trackType, boolean disabled) {
        if (disabled) {
            disabledTrackTypes.add(trackType);
        } else {
            disabledTrackTypes.remove(trackType);
        }
        return this;
    }

    public ParamsBuilder clearPreferredLanguages() {
        preferredTextLanguages = new ArrayList<>();
        return this;
    }

    public ParamsBuilder clearPreferredRoles() {
        preferredTextRoleFlags = 0;
        return this;
    }

    public ParamsBuilder clearSelectionFlags() {
        selectionFlags = 0;
        return this;
    }

    public Params build() {
        return new Params(disabledTrackTypes, overriddenTrackTypes, preferredTextLanguages, preferredTextRoleFlags, selectionFlags);
    }
}
