package p;

import android.net.Uri;

// Stand-in for Media3's MediaItem.RequestMetadata; a is the empty instance.
public final class v_2 {
    public static final v_2 a = new v_2(null);

    public final Uri mediaUri;

    public v_2(Uri mediaUri) {
        this.mediaUri = mediaUri;
    }
}
