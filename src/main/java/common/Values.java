package common;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/** Form/URL encoding for query parameters. */
public final class Values {
    private Values() {
    }

    /**
     * UTF-8 percent-encoding as a URL query wants it: URLEncoder's form encoding, with a space as
     * %20 rather than "+", and "~" left as it is (URLEncoder writes %7E).
     */
    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8").replace("+", "%20").replace("%7E", "~");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always present.
            throw new IllegalStateException(e);
        }
    }
}
