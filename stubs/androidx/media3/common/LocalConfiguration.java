package androidx.media3.common;

import android.net.Uri;

import java.util.List;

// Stand-in for Media3's MediaItem.LocalConfiguration: the URI the data source opens and the
// declared MIME type.
public final class LocalConfiguration {
    public final Uri uri;
    public final String mimeType;
    public final List streamKeys;

    public LocalConfiguration(Uri uri, String mimeType, List streamKeys) {
        this.uri = uri;
        this.mimeType = mimeType;
        this.streamKeys = streamKeys;
    }
}
