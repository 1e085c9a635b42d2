package app.catalog;

import java.util.List;

/**
 * What a prepared stream needs to hand out plain bytes: the head that the media host withholds
 * (it overwrites the stream's first prefix.length bytes) and the encrypted spans, sorted by start
 * and not overlapping, as VideoDataSource's binary search expects.
 */
public final class PreparedSource {
    public final byte[] prefix;
    /**
     * Raw list; it must stay sorted and non-overlapping, or the binary search can miss a span.
     */
    public final List spans;

    public PreparedSource(byte[] prefix, List spans) {
        this.prefix = prefix;
        this.spans = spans;
    }
}
