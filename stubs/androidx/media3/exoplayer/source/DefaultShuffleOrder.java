package androidx.media3.exoplayer.source;

// Stand-in for Media3's DefaultShuffleOrder over a playlist of the given length; the order is the
// playlist order (the app never turns shuffle on).
public final class DefaultShuffleOrder {
    public final int length;

    public DefaultShuffleOrder(int length) {
        this.length = length;
    }

    /** Like cloneAndClear, then insert: the order for a playlist of newLength entries. */
    public DefaultShuffleOrder cloneAndInsert(int newLength) {
        return new DefaultShuffleOrder(newLength);
    }

    public int getFirstIndex() {
        return length > 0 ? 0 : -1;
    }
}
