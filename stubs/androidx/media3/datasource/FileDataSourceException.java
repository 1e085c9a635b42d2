package androidx.media3.datasource;

import java.io.IOException;

// Stand-in for Media3's FileDataSource.FileDataSourceException.
public class FileDataSourceException extends IOException {
}
