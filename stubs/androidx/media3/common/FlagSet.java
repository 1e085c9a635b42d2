package androidx.media3.common;

import android.util.SparseBooleanArray;

// Stand-in for Media3's FlagSet: the set of event flags of one batch. get(i) is the i-th
// flag in ascending order.
public final class FlagSet {
    public final SparseBooleanArray flags;

    private FlagSet(SparseBooleanArray flags) {
        this.flags = flags;
    }

    public int get(int index) {
        if (index < 0 || index >= flags.size()) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return flags.keyAt(index);
    }

    // Collects flags; build() hands them over and the builder must not be used again.
    public static final class Builder {
        private SparseBooleanArray flags = new SparseBooleanArray();
        private boolean built;

        public Builder add(int flag) {
            if (built) {
                throw new IllegalStateException("FlagSet already built");
            }
            flags.append(flag, true);
            return this;
        }

        public FlagSet build() {
            if (built) {
                throw new IllegalStateException("FlagSet already built");
            }
            built = true;
            return new FlagSet(flags);
        }
    }
}
