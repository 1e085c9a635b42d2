package androidx.media3.common;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

// Stand-in for Media3's TrackSelectionParameters.Builder, started from existing parameters.
public final class TrackSelectionParametersBuilder {
    private final Set<Integer> disabledTrackTypes;
    private final Set<Integer> overriddenTrackTypes;
    private List<String> preferredTextLanguages;
    private int preferredTextRoleFlags;
    private int selectionFlags;

    public TrackSelectionParametersBuilder(TrackSelectionParameters parameters) {
        this.disabledTrackTypes = new LinkedHashSet<>(parameters.disabledTrackTypes);
        this.overriddenTrackTypes = new LinkedHashSet<>(parameters.overriddenTrackTypes);
        this.preferredTextLanguages = new ArrayList<>(parameters.preferredTextLanguages);
        this.preferredTextRoleFlags = parameters.preferredTextRoleFlags;
        this.selectionFlags = parameters.selectionFlags;
    }

    public TrackSelectionParametersBuilder clearOverridesOfType(int trackType) {
        overriddenTrackTypes.remove(trackType);
        return this;
    }

    public TrackSelectionParametersBuilder setTrackTypeDisabled(int trackType, boolean disabled) {
        if (disabled) {
            disabledTrackTypes.add(trackType);
        } else {
            disabledTrackTypes.remove(trackType);
        }
        return this;
    }

    public TrackSelectionParametersBuilder clearPreferredLanguages() {
        preferredTextLanguages = new ArrayList<>();
        return this;
    }

    public TrackSelectionParametersBuilder clearPreferredRoles() {
        preferredTextRoleFlags = 0;
        return this;
    }

    public TrackSelectionParametersBuilder clearSelectionFlags() {
        selectionFlags = 0;
        return this;
    }

    public TrackSelectionParameters build() {
        return new TrackSelectionParameters(disabledTrackTypes, overriddenTrackTypes, preferredTextLanguages, preferredTextRoleFlags, selectionFlags);
    }
}
