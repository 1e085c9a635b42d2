package p;

// Stand-in for Media3's MediaItem.ClippingProperties, built from a Y_2 builder.
public final class s_2 {
    public final long startPositionMs;
    public final long endPositionMs;

    public s_2(Y_2 builder) {
        this.startPositionMs = builder.startPositionMs;
        this.endPositionMs = builder.endPositionMs;
    }
}
