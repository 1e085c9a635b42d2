package A1;

// Stand-in for Media3's IllegalSeekPositionException: a window index outside the timeline.
public final class y_2 extends IllegalStateException {
    public y_2() {
        super("Illegal seek position");
    }
}
