package app.catalog;

/**
 * One encrypted byte span of a protected stream: bytes [start, end) are AES-CTR encrypted with the
 * counter block iv, beginning ivOffset bytes into its keystream (VideoDataSource undoes it).
 */
public final class Span {
    /**
     * End is exclusive: the span covers end - start bytes.
     */
    public final long start;
    public final long end;
    public final byte[] iv;
    /**
     * With 16-byte AES blocks, an ivOffset of 20 means the counter advanced one block and 4 bytes
     * into the next.
     */
    public final long ivOffset;

    public Span(long start, long end, byte[] iv, long ivOffset) {
        this.start = start;
        this.end = end;
        this.iv = iv;
        this.ivOffset = ivOffset;
    }

    @Override
    public String toString() {
        // The iv bytes are left out.
        return "Span(start=" + start + ", end=" + end + ", ivOffset=" + ivOffset + ")";
    }
}
