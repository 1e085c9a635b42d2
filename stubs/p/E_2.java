package p;

import java.io.IOException;

// Stand-in for Media3's ParserException: the media could not be parsed.
public class E_2 extends IOException {
    public final boolean contentIsMalformed;

    public E_2(String message, Throwable cause, boolean contentIsMalformed) {
        super(message, cause);
        this.contentIsMalformed = contentIsMalformed;
    }
}
