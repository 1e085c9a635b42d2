/*
 * Holds a block of downloaded bytes together with the full size of the resource they came from, as
 * an immutable value with field-wise equality, hashing and a readable string form.
 */
package app.catalog;

import java.util.Arrays;
import kotlin.jvm.internal.Intrinsics;

public final class ByteRange {
    public final byte[] bytes;
    public final long total;

    public ByteRange(byte[] bytes, long total) {
        Intrinsics.checkNotNullParameter(bytes, "bytes");
        this.bytes = bytes;
        this.total = total;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof ByteRange)) {
            return false;
        }
        ByteRange that = (ByteRange) other;
        // Intrinsics.areEqual falls back to equals, which for arrays means the same array object,
        // so two ranges holding separate copies of identical bytes are unequal.
        return Intrinsics.areEqual(this.bytes, that.bytes) && this.total == that.total;
    }

    @Override
    public final int hashCode() {
        return (Arrays.hashCode(this.bytes) * 31) + Long.hashCode(this.total);
    }

    @Override
    public final String toString() {
        return "Range(bytes=" + Arrays.toString(this.bytes) + ", total=" + this.total + ')';
    }
}
