package androidx.media3.datasource;

import java.io.IOException;

// Stand-in for Media3's HttpDataSource.HttpDataSourceException: an HTTP transfer failed.
public class HttpDataSourceException extends IOException {
    /**
     * Keeps no data spec or type, unlike Media3.
     */
    public HttpDataSourceException(String message, Throwable cause) {
        super(message, cause);
    }
}
