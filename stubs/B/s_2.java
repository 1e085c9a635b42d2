package B;

// Stand-in for Media3's decoder-initialization error with a platform error code d.
public class s_2 extends Exception {
    public final int d;

    public s_2(String message, int errorCode) {
        super(message);
        this.d = errorCode;
    }
}
