package p;

import android.util.SparseBooleanArray;

// Stand-in for Media3's FlagSet: the set of event flags of one batch. a holds the flags; a(i) is
// the i-th flag in ascending order.
public final class n_2 {
    public final SparseBooleanArray a;

    private n_2(SparseBooleanArray flags) {
        this.a = flags;
    }

    public int a(int index) {
        if (index < 0 || index >= a.size()) {
            throw new IndexOutOfBoundsException(String.valueOf(index));
        }
        return a.keyAt(index);
    }

    // Collects flags; build() hands them over and the builder must not be used again.
    public static final class Builder {
        private SparseBooleanArray flags = new SparseBooleanArray();
        private boolean built;

        /** add. */
        public Builder a(int flag) {
            if (built) {
                throw new IllegalStateException("FlagSet already built");
            }
            flags.append(flag, true);
            return this;
        }

        public n_2 build() {
            if (built) {
                throw new IllegalStateException("FlagSet already built");
            }
            built = true;
            return new n_2(flags);
        }
    }
}
