package p;

// Stand-in for Media3's MediaMetadata; B is the empty instance.
public final class A_2 {
    public static final A_2 B = new A_2(null);

    public final CharSequence title;

    public A_2(CharSequence title) {
        this.title = title;
    }
}
