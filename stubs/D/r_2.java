package D;

// Stand-in for Media3's MediaPeriodId: a is the period uid; the window sequence number tells
// apart two plays of the same item.
public final class r_2 {
    public final Object a;
    public final long windowSequenceNumber;

    public r_2(Object periodUid, long windowSequenceNumber) {
        this.a = periodUid;
        this.windowSequenceNumber = windowSequenceNumber;
    }

    @Override
    public boolean equals(Object other) {
        if (!(other instanceof r_2)) {
            return false;
        }
        r_2 that = (r_2) other;
        return a.equals(that.a) && windowSequenceNumber == that.windowSequenceNumber;
    }

    @Override
    public int hashCode() {
        return 31 * a.hashCode() + Long.hashCode(windowSequenceNumber);
    }
}
