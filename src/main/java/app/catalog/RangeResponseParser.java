/*
 * Checks an HTTP partial-content reply against one requested byte span and reads exactly that span
 * into a ByteRange. It is used as a one-argument function that takes an OkHttp Response. invoke
 * first checks for status 206 and parses Content-Range. It then confirms that the start, end and
 * total agree with the request and with the stream's known content length, and only then reads the
 * body. Any mismatch raises an IOException, which is rethrown unchecked.
 */
package app.catalog;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;
import kotlin.text.Regex;
import okhttp3.Response;
import okhttp3.ResponseBody;
import kotlin.jvm.internal.Intrinsics;
import text.Strings;

public final class RangeResponseParser implements Function1 {
    public final long requestedEnd;
    public final long requestedStart;
    public final EpisodeStream source;

    /**
     * The end argument comes before the start argument.
     */
    public RangeResponseParser(long requestedEnd, long requestedStart, EpisodeStream source) {
        this.requestedEnd = requestedEnd;
        this.requestedStart = requestedStart;
        this.source = source;
    }

    @Override
    public final Object invoke(Object argument) {
        try {
            Response response = (Response) argument;
            Intrinsics.checkNotNullParameter(response, "response");
            int code = response.code();
            if (code != 206) {
                throw new IOException(Strings.concat(code, "", ""));
            }
            // Matches a header such as "bytes 0-1023/5000", capturing the start, the inclusive end
            // and the total size.
            Pattern pattern = Pattern.compile("bytes (\\d+)-(\\d+)/(\\d+)");
            String text = response.header("Content-Range");
            if (text == null) {
                // A missing header becomes empty text, so it fails the match below and raises an
                // IOException instead of a null dereference.
                text = "";
            }
            Matcher matcher = pattern.matcher(text);
            MatchResult match = matcher.matches() ? new Regex(pattern).matchEntire(text) : null;
            if (match == null) {
                throw new IOException("");
            }
            String startText = match.getGroupValues().get(1);
            String endText = match.getGroupValues().get(2);
            long size = Long.parseLong(match.getGroupValues().get(3));
            // The server may clamp the end to the last byte: a request for 0-9999 of a 5000-byte
            // resource must come back as end 4999.
            long actualEnd = Math.min(this.requestedEnd, size - 1);
            if (Long.parseLong(startText) != this.requestedStart || Long.parseLong(endText) != actualEnd || size <= 0) {
                throw new IOException("");
            }
            // A known total of zero means the size is not yet known.
            long expectedTotal = this.source.contentLength;
            if (!(expectedTotal == 0 || size == expectedTotal)) {
                throw new IOException("");
            }
            // The end is inclusive, so start 4000 and end 4999 give 1000 bytes; the span must fit
            // in an int.
            int actualLength = (int) ((actualEnd - this.requestedStart) + 1);
            ResponseBody body = response.body();
            if (body == null) {
                throw new IOException("\u89c6\u9891\u5206\u6bb5\u4e3a\u7a7a");
            }
            // Okio reads exactly this many bytes and throws EOFException if the body ends sooner.
            byte[] byteArray = body.source().readByteArray(actualLength);
            return new ByteRange(byteArray, size);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
