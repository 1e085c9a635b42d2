package androidx.media3.common;

// Stand-in for Media3's Timeline: an ordered list of windows, one per playlist entry here.
public abstract class Timeline {
    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public TimelineWindow getWindow(int windowIndex, TimelineWindow window, long defaultPositionProjectionUs) {
            throw new IndexOutOfBoundsException(String.valueOf(windowIndex));
        }

        @Override
        public Object getUidOfWindow(int windowIndex) {
            throw new IndexOutOfBoundsException(String.valueOf(windowIndex));
        }
    };

    public abstract int getWindowCount();

    /** Fills and returns the given window. */
    public abstract TimelineWindow getWindow(int windowIndex, TimelineWindow window, long defaultPositionProjectionUs);

    public abstract Object getUidOfWindow(int windowIndex);

    public final boolean isEmpty() {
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
