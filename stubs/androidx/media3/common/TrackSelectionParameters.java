package androidx.media3.common;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

// Stand-in for Media3's TrackSelectionParameters: disabled track types, types with manual
// overrides, preferred text languages and roles, and required selection flags.
public final class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new TrackSelectionParameters(Collections.emptySet(), Collections.emptySet(),
            Collections.emptyList(), 0, 0);

    public final Set<Integer> disabledTrackTypes;
    public final Set<Integer> overriddenTrackTypes;
    public final List<String> preferredTextLanguages;
    public final int preferredTextRoleFlags;
    public final int selectionFlags;

    TrackSelectionParameters(Set<Integer> disabledTrackTypes, Set<Integer> overriddenTrackTypes, List<String> preferredTextLanguages,
            int preferredTextRoleFlags, int selectionFlags) {
        this.disabledTrackTypes = Collections.unmodifiableSet(new LinkedHashSet<>(disabledTrackTypes));
        this.overriddenTrackTypes = Collections.unmodifiableSet(new LinkedHashSet<>(overriddenTrackTypes));
        // Wraps the given list without a copy, where Media3 makes an immutable copy.
        this.preferredTextLanguages = Collections.unmodifiableList(preferredTextLanguages);
        this.preferredTextRoleFlags = preferredTextRoleFlags;
        this.selectionFlags = selectionFlags;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof TrackSelectionParameters)) {
            return false;
        }
        TrackSelectionParameters that = (TrackSelectionParameters) other;
        return disabledTrackTypes.equals(that.disabledTrackTypes) && overriddenTrackTypes.equals(that.overriddenTrackTypes)
                && preferredTextLanguages.equals(that.preferredTextLanguages)
                && preferredTextRoleFlags == that.preferredTextRoleFlags && selectionFlags == that.selectionFlags;
    }

    @Override
    public int hashCode() {
        return Objects.hash(disabledTrackTypes, overriddenTrackTypes, preferredTextLanguages, preferredTextRoleFlags, selectionFlags);
    }
}
