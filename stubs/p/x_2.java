package p;

// Stand-in for Media3's MediaItem: a is the media id, b the local configuration (null when the
// item has no URI).
public final class x_2 {
    public final String a;
    public final u_2 b;
    public final s_2 clipping;
    public final t_2 liveConfiguration;
    public final A_2 mediaMetadata;
    public final v_2 requestMetadata;

    public x_2(String mediaId, s_2 clipping, u_2 localConfiguration, t_2 liveConfiguration, A_2 mediaMetadata, v_2 requestMetadata) {
        this.a = mediaId;
        this.b = localConfiguration;
        this.clipping = clipping;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.requestMetadata = requestMetadata;
    }
}
