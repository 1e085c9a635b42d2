package androidx.media3.common;

// Stand-in for Media3's MediaItem: the local configuration is null when the item has no URI. The
// clipping, live configuration and metadata the app passes are the empty ones (see
// ClippingProperties, LiveConfiguration, MediaMetadata, RequestMetadata) and nothing reads them,
// so they are not kept.
public final class MediaItem {
    public final String mediaId;
    public final LocalConfiguration localConfiguration;

    public MediaItem(String mediaId, ClippingProperties clipping, LocalConfiguration localConfiguration, LiveConfiguration liveConfiguration, MediaMetadata mediaMetadata, RequestMetadata requestMetadata) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
    }
}
