package p;

// Stand-in for Media3's MediaItem: a is the media id, b the local configuration (null when the
// item has no URI). The clipping, live configuration and metadata the app passes are the empty
// ones (see s_2, t_2, A_2, v_2) and nothing reads them, so they are not kept.
public final class x_2 {
    public final String a;
    public final u_2 b;

    public x_2(String mediaId, s_2 clipping, u_2 localConfiguration, t_2 liveConfiguration, A_2 mediaMetadata, v_2 requestMetadata) {
        this.a = mediaId;
        this.b = localConfiguration;
    }
}
