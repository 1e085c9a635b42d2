package p;

import android.net.Uri;

import java.util.List;

// Stand-in for Media3's MediaItem.LocalConfiguration: the URI the data source opens and the
// declared MIME type.
public final class u_2 {
    public final Uri a;
    public final String b;
    public final List streamKeys;

    public u_2(Uri uri, String mimeType, List streamKeys) {
        this.a = uri;
        this.b = mimeType;
        this.streamKeys = streamKeys;
    }
}
