package app.catalog;

/**
 * Where one episode's stream comes from (ContentClient.configFor): its video model's address and
 * the highest track height the quality setting allows (0 = the highest there is).
 */
public final class StreamConfig {
    public final String baseUrl;
    public final String episodeId;
    public final String modelUrl;
    /**
     * 0 means no cap, not a zero-height track.
     */
    public final int maxHeight;

    public StreamConfig(String baseUrl, String episodeId, String modelUrl, int maxHeight) {
        this.baseUrl = baseUrl;
        this.episodeId = episodeId;
        this.modelUrl = modelUrl;
        this.maxHeight = maxHeight;
    }

    @Override
    public String toString() {
        // Only the episode and the cap; the addresses are left out.
        return "StreamConfig(episodeId=" + episodeId + ", maxHeight=" + maxHeight + ")";
    }
}
