package w;

import android.content.Context;

// Stand-in for Media3's DefaultRenderersFactory. There are no renderers here; c (decoder
// fallback) is kept for whoever reads the configuration.
public final class l_2 {
    public final Context context;
    public boolean c;

    public l_2(Context context) {
        this.context = context;
    }
}
