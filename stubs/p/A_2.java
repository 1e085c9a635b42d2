package p;

// Stand-in for Media3's MediaMetadata; B is the empty instance (the only one the app uses).
public final class A_2 {
    public static final A_2 B = new A_2();

    private A_2() {
    }
}
