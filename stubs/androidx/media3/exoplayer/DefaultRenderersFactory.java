package androidx.media3.exoplayer;

import android.content.Context;

// Stand-in for Media3's DefaultRenderersFactory. There are no renderers here;
// enableDecoderFallback is kept for whoever reads the configuration.
public final class DefaultRenderersFactory {
    public final Context context;
    public boolean enableDecoderFallback;

    public DefaultRenderersFactory(Context context) {
        this.context = context;
    }
}
