package p;

// Stand-in for Media3's MediaItem.ClippingConfiguration.Builder: the app sets nothing on it, so
// its items are not clipped.
public final class Y_2 {
}
