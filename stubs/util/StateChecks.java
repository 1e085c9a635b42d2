package util;

// Stand-in for Media3's Assertions.checkState as the data source calls it.
public final class StateChecks {
    private StateChecks() {
    }

    public static void check(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }
}
