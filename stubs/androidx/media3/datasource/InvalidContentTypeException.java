package androidx.media3.datasource;

// Stand-in for Media3's HttpDataSource.InvalidContentTypeException.
public class InvalidContentTypeException extends HttpDataSourceException {
    public InvalidContentTypeException(String contentType) {
        super("Invalid content type: " + contentType, null);
    }
}
