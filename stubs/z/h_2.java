package z;

// Stand-in for Media3's UnsupportedDrmException.
public class h_2 extends Exception {
}
