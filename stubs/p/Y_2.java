package p;

// Stand-in for Media3's MediaItem.ClippingConfiguration.Builder: no clipping unless set.
public final class Y_2 {
    public long startPositionMs;
    public long endPositionMs = Long.MIN_VALUE;
}
