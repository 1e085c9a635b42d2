package z;

// Stand-in for Media3's KeysExpiredException.
public class a_2 extends Exception {
}
