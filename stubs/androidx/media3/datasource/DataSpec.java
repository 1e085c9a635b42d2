package androidx.media3.datasource;

import android.net.Uri;

// Stand-in for Media3's DataSpec: what to open (uri), from which byte (position) and how many
// bytes (length, -1 to the end).
public final class DataSpec {
    public final Uri uri;
    public final long position;
    public final long length;

    public DataSpec(Uri uri, long position, long length) {
        // Length 0 passes, unlike Media3, which requires positive or -1.
        if (position < 0 || (length < 0 && length != -1)) {
            throw new IllegalArgumentException("position " + position + ", length " + length);
        }
        this.uri = uri;
        this.position = position;
        this.length = length;
    }
}
