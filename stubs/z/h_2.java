package z;

// Stand-in for Media3's UnsupportedDrmException.
public class h_2 extends Exception {
    public final int reason;

    public h_2(int reason) {
        super("Unsupported DRM, reason " + reason);
        this.reason = reason;
    }
}
