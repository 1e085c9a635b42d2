package p;

// Stand-in for Media3's MediaItem.RequestMetadata; a is the empty instance (the only one the app
// uses).
public final class v_2 {
    public static final v_2 a = new v_2();

    private v_2() {
    }
}
