package androidx.media3.common;

import java.io.IOException;

// Stand-in for Media3's ParserException: the media could not be parsed.
public class ParserException extends IOException {
}
