package androidx.media3.datasource;

import android.net.Uri;

import java.io.IOException;

// Stand-in for Media3's DataSource: open a range, read it, close it. Transfer observers (the
// bandwidth meter) hear each open, read and close.
public interface DataSource {
    void addTransferListener(TransferListener listener);

    /** Opens the range; returns how many bytes it will deliver (-1 when unknown). */
    long open(DataSpec dataSpec) throws IOException;

    /** Reads up to readLength bytes; -1 at the end of the range. */
    int read(byte[] target, int offset, int readLength) throws IOException;

    Uri getUri();

    void close() throws IOException;

    // Stand-in for Media3's DataSource.Factory.
    interface Factory {
        DataSource createDataSource();
    }
}
