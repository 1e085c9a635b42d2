package p;

import java.io.IOException;

// Stand-in for Media3's ParserException: the media could not be parsed.
public class E_2 extends IOException {
}
