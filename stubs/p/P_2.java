package p;

// Stand-in for Media3's Timeline: an ordered list of windows, one per playlist entry here.
public abstract class P_2 {
    public static final P_2 EMPTY = new P_2() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public O_2 m(int windowIndex, O_2 window, long defaultPositionProjectionUs) {
            throw new IndexOutOfBoundsException(String.valueOf(windowIndex));
        }

        @Override
        public Object getUidOfWindow(int windowIndex) {
            throw new IndexOutOfBoundsException(String.valueOf(windowIndex));
        }
    };

    public abstract int getWindowCount();

    /** getWindow: fills and returns the given window. */
    public abstract O_2 m(int windowIndex, O_2 window, long defaultPositionProjectionUs);

    public abstract Object getUidOfWindow(int windowIndex);

    /** isEmpty. */
    public final boolean p() {
        return getWindowCount() == 0;
    }

    public int indexOfUid(Object uid) {
        for (int i = 0; i < getWindowCount(); i++) {
            if (getUidOfWindow(i).equals(uid)) {
                return i;
            }
        }
        return -1;
    }
}
