package G0;

// Stand-in for the engine's string-join helper: d(a, b) is a followed by b.
public final class a_2 {
    private a_2() {
    }

    public static String d(String first, String second) {
        return String.valueOf(first).concat(String.valueOf(second));
    }
}
