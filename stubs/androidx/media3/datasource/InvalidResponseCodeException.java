package androidx.media3.datasource;

// Stand-in for Media3's HttpDataSource.InvalidResponseCodeException: the server answered with a
// status that is not 2xx.
public class InvalidResponseCodeException extends HttpDataSourceException {
    public InvalidResponseCodeException(int responseCode) {
        super("Response code: " + responseCode, null);
    }
}
