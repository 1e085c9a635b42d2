package p;

// Stand-in for Media3's MediaItem.ClippingProperties, built from a Y_2 builder. The engine here
// plays every item whole, so nothing reads the clipping and it keeps none.
public final class s_2 {
    public s_2(Y_2 builder) {
        // Nothing to copy: the builder carries no clipping (see Y_2).
    }
}
