/*
 * One-argument functions chosen by kind, used as mapping and filtering steps. Kinds 0, 5 and 6
 * turn a byte into two lowercase hex digits. Kind 1 returns an element's text, 2 filters video
 * tracks, and 3 labels a track with a pixel height. Kind 4 reads an HTTP response into a
 * size-limited string, 7 encodes a map entry as key=value, and any other kind tests for null.
 * Every Throwable leaves unchanged through sneakyThrow.
 */
package app.catalog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import kotlin.collections.MapsKt;
import common.Values;
import kotlin.Pair;
import kotlin.Triple;
import kotlin.jvm.functions.Function1;
import org.jsoup.nodes.Element;
import okhttp3.ResponseBody;
import okhttp3.Response;
import json.Codec;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import text.Strings;

public final class ResultMapper implements Function1 {
    public final int kind;

    public ResultMapper(final int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(final Object input) {
        try {
            while (true) {
                switch (this.kind) {
                    case 0: {
                        final byte value = (byte) input;
                        // Masking undoes sign extension: byte -1 becomes 255 and formats as "ff",
                        // and byte 10 formats as "0a".
                        final int unsigned = value & 0xFF;
                        return String.format("%02x", java.util.Arrays.copyOf(new Object[]{unsigned}, 1));
                    }
                    case 1: {
                        final Element element = (Element) input;
                        Intrinsics.checkNotNullParameter(element, "it");
                        // jsoup's text() gives the combined text of the element and its
                        // descendants.
                        final String text = element.text();
                        Intrinsics.checkNotNullExpressionValue(text, "text(...)");
                        return text;
                    }
                    case 2: {
                        // Input is a (key, track JSON) Pair; only the track is inspected.
                        final Pair pair = (Pair) input;
                        Intrinsics.checkNotNullParameter(pair, "it");
                        final JSONObject track = (JSONObject) pair.getSecond();
                        final boolean hasUrl = Codec.readString(track, "main_url").length() > 0;
                        boolean supported = false;
                        // A track without a main_url is rejected before its codec is examined.
                        if (hasUrl) {
                            final String[] codecs = {"bytevc2", "bvc2"};
                            final LinkedHashSet unsupportedCodecs = new LinkedHashSet(MapsKt.mapCapacity(2));
                            for (int i = 0; i < 2; i++) {
                                unsupportedCodecs.add(codecs[i]);
                            }
                            final String codecType = Codec.readString(track, "codec_type");
                            final String lowerCodecType = codecType.toLowerCase(Locale.ROOT);
                            Intrinsics.checkNotNullExpressionValue(lowerCodecType, "toLowerCase(...)");
                            // The check ignores case through the ROOT-locale lowercase, so a
                            // codec_type of "BVC2" is rejected as well.
                            supported = !unsupportedCodecs.contains(lowerCodecType);
                        }
                        return supported;
                    }
                    case 3: {
                        final Pair pair = (Pair) input;
                        Intrinsics.checkNotNullParameter(pair, "<destruct>");
                        final String fallback = (String) pair.getFirst();
                        final JSONObject track = (JSONObject) pair.getSecond();
                        // The label comes from the first non-empty field among quality_desc,
                        // height, vheight and quality, or else from the pair's first element.
                        String label = Codec.readString(track, "quality_desc");
                        if (label.length() == 0) {
                            label = Codec.readString(track, "height");
                            if (label.length() == 0) {
                                label = Codec.readString(track, "vheight");
                                if (label.length() == 0) {
                                    label = Codec.readString(track, "quality");
                                    if (label.length() == 0) {
                                        label = fallback;
                                    }
                                }
                            }
                        }
                        Intrinsics.checkNotNullExpressionValue(label, "ifEmpty(...)");
                        // find searches anywhere in the label and takes the leftmost known height,
                        // so "3840x2160" resolves to 2160 and "1080p" to 1080.
                        final Pattern pattern = Pattern.compile("2160|1440|1080|720|576|540|480|360");
                        Intrinsics.checkNotNullExpressionValue(pattern, "compile(...)");
                        final Matcher matcher = pattern.matcher(label);
                        Intrinsics.checkNotNullExpressionValue(matcher, "matcher(...)");
                        Matcher match;
                        if (matcher.find(0)) {
                            match = matcher;
                        }
                        else {
                            match = null;
                        }
                        int resolved = 0;
                        if (match != null) {
                            final String group = match.group();
                            Intrinsics.checkNotNullExpressionValue(group, "group(...)");
                            resolved = Integer.parseInt(group);
                        }
                        else {
                            // no known height in the label: map a known width to its height, else parse the label
                            final Integer byWidth = (Integer) MapsKt.mapOf(new Pair[]{new Pair("1920", 1080), new Pair("1280", 720), new Pair("1024", 576), new Pair("854", 480), new Pair("640", 360)}).get(label);
                            if (byWidth != null) {
                                resolved = byWidth;
                            }
                            else {
                                final Integer parsed = StringsKt.toIntOrNull(label);
                                if (parsed != null) {
                                    resolved = parsed;
                                }
                            }
                        }
                        // The resolved height comes first so SortComparator kind 0 can order these
                        // triples from highest to lowest.
                        return new Triple(resolved, fallback, track);
                    }
                    case 4: {
                        final Response response = (Response) input;
                        Intrinsics.checkNotNullParameter(response, "response");
                        final int code = response.code();
                        // Any status outside 200–299 skips reading and throws an IOException
                        // carrying the code.
                        if (200 <= code && code < 300) {
                            final ResponseBody body = response.body();
                            if (body == null) {
                                throw new IOException("\u5185\u5bb9\u54cd\u5e94\u4e3a\u7a7a");
                            }
                            final long maxBytes = 16777216L;
                            // A declared length over 16,777,216 bytes is refused before reading.
                            // An unknown length (-1) passes and is bounded by the loop below.
                            if (body.contentLength() > maxBytes) {
                                throw new IOException("\u5185\u5bb9\u54cd\u5e94\u8fc7\u5927");
                            }
                            final InputStream inputStream = body.source().inputStream();
                            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                            final byte[] buffer = new byte[8192];
                            // Reading stops as soon as the buffer passes the limit, so at most the
                            // limit plus one 8192-byte chunk is held before the size check throws.
                            while (byteArrayOutputStream.size() <= maxBytes) {
                                final int read;
                                if ((read = inputStream.read(buffer)) < 0) {
                                    break;
                                }
                                byteArrayOutputStream.write(buffer, 0, read);
                            }
                            final byte[] byteArray = byteArrayOutputStream.toByteArray();
                            // Catches bodies whose declared length was missing or smaller than the
                            // bytes actually sent.
                            if (byteArray.length > maxBytes) {
                                throw new IOException("\u5185\u5bb9\u54cd\u5e94\u8fc7\u5927");
                            }
                            // Decoded with Charsets.UTF_8, not the response's declared charset.
                            return new String(byteArray, Charsets.UTF_8);
                        }
                        throw new IOException(Strings.concat(code, "\u5185\u5bb9\u8bf7\u6c42\u5931\u8d25\uff08HTTP ", "\uff09"));
                    }
                    case 5: {
                        final byte value = (byte) input;
                        final int unsigned = value & 0xFF;
                        return String.format("%02x", java.util.Arrays.copyOf(new Object[]{unsigned}, 1));
                    }
                    case 6: {
                        final byte value = (byte) input;
                        final int unsigned = value & 0xFF;
                        return String.format("%02x", java.util.Arrays.copyOf(new Object[]{unsigned}, 1));
                    }
                    case 7: {
                        final Map.Entry entry = (Map.Entry) input;
                        Intrinsics.checkNotNullParameter(entry, "<destruct>");
                        final String key = (String) entry.getKey();
                        final String value = (String) entry.getValue();
                        // Key and value are each passed through Values.encode and joined with "=".
                        return Values.encode(key) + "=" + Values.encode(value);
                    }
                    default: {
                        // The fallback kind returns Boolean true only for a null input.
                        return input == null;
                    }
                }
            }
        } catch (Throwable thrown) {
            // sneakyThrow always throws, so the outer throw is never reached; it only lets the
            // statement end the method.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable thrown) throws T {
        // Generic erasure removes this cast at run time, so the original exception object is
        // thrown as is.
        throw (T) thrown;
    }
}
