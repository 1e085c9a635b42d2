package u;

import java.io.IOException;

// Stand-in for Media3's HttpDataSource.HttpDataSourceException: an HTTP transfer failed.
public class f_2 extends IOException {
    public f_2(String message, Throwable cause) {
        super(message, cause);
    }
}
