/*
 * Pairs a callback that applies a pending UI change with one that discards it. This holder never
 * invokes either callback itself.
 */
package app.player;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DeferredUi {
    public final Function0 apply;
    public final Function0 discard;

    public DeferredUi(Function0 apply, Function0 discard) {
        // Neither argument is null-checked on construction.
        this.apply = apply;
        this.discard = discard;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof DeferredUi)) {
            return false;
        }
        DeferredUi that = (DeferredUi) other;
        if (!Intrinsics.areEqual(this.apply, that.apply)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.discard, that.discard)) {
            return false;
        }
        return true;
    }

    public final int hashCode() {
        // Both callbacks must be non-null here. For example, hashes 2 and 5 give 2*31+5 = 67.
        return this.discard.hashCode() + (this.apply.hashCode() * 31);
    }

    public final String toString() {
        return "DeferredUi(apply=" + this.apply + ", discard=" + this.discard + ")";
    }
}
