package s;

// Stand-in for Media3's Assertions.
public final class a_2 {
    private a_2() {
    }

    /** checkState. */
    public static void i(boolean expression) {
        if (!expression) {
            throw new IllegalStateException();
        }
    }

    public static void checkArgument(boolean expression) {
        if (!expression) {
            throw new IllegalArgumentException();
        }
    }
}
