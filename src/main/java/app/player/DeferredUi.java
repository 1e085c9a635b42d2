package app.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

/**
 * A pair of deferred UI actions: one to run, one to drop the pending change.
 */
public final class DeferredUi {
    public final Function0 apply;
    public final Function0 discard;

    public DeferredUi(Function0 apply, Function0 discard) {
        this.apply = apply;
        this.discard = discard;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof DeferredUi)) {
            return false;
        }
        DeferredUi other = (DeferredUi) obj;
        if (!Intrinsics.areEqual(this.apply, other.apply)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.discard, other.discard)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Both actions are dereferenced, so neither may be null here, even though equals compares
        // them null-safely.
        return this.discard.hashCode() + (this.apply.hashCode() * 31);
    }

    public final String toString() {
        return "DeferredUi(apply=" + this.apply + ", discard=" + this.discard + ")";
    }
}
