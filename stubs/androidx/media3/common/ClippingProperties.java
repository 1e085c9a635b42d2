package androidx.media3.common;

// Stand-in for Media3's MediaItem.ClippingProperties, built from a ClippingConfigurationBuilder.
// The engine here plays every item whole, so nothing reads the clipping and it keeps none.
public final class ClippingProperties {
    public ClippingProperties(ClippingConfigurationBuilder builder) {
        // Nothing to copy: the builder carries no clipping (see ClippingConfigurationBuilder).
    }
}
