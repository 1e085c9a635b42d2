package androidx.media3.common;

// Stand-in for Media3's MediaItem.ClippingConfiguration.Builder: the app sets nothing on it, so
// its items are not clipped.
public final class ClippingConfigurationBuilder {
}
