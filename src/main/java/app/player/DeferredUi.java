package app.player;

import function.Supplier;
import support.Guards;

/**
 * A pair of deferred UI actions: one to run, one to drop the pending change.
 */
public final class DeferredUi {
    public final Supplier apply;
    public final Supplier discard;

    public DeferredUi(Supplier apply, Supplier discard) {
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
        if (!Guards.areEqual(this.apply, other.apply)) {
            return false;
        }
        if (!Guards.areEqual(this.discard, other.discard)) {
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
