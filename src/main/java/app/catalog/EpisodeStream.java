package app.catalog;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import json.Codec;
import kotlin.Pair;
import kotlin.Triple;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * One episode's stream: prepare() reads the video model (track under the quality setting, key,
 * withheld prefix, encrypted spans) and the stream's first bytes; fill() fetches further ranges.
 * The bytes stay as the media host serves them; VideoDataSource decrypts them on the way out.
 */
public final class EpisodeStream implements Closeable {
    /** How much prepare() reads to learn the length (OpenStreamTask then prefetches up to 1 MiB). */
    public static final int HEAD_BYTES = 65536;

    /** The key from the video model; key is null when the stream is not protected. */
    public static final class Keys {
        public final byte[] key;

        public Keys(byte[] key) {
            this.key = key;
        }
    }

    /** What the stream chose and how its last request went, for the player screen. */
    public static final class Status {
        public volatile Throwable lastError;
        public volatile String quality = "";
        public volatile int height;
        public volatile String codec = "";
        public volatile String url = "";
    }

    public final OkHttpClient client;
    public final StreamConfig config;
    /** The stream's length, 0 until the first range answered. */
    public volatile long contentLength;
    /** The stream's first bytes as served (prefetched). */
    public volatile byte[] buffer = new byte[0];
    public volatile boolean cancelled;
    public volatile Keys keys = new Keys(null);
    public volatile PreparedSource prepared;
    public final Status status = new Status();
    private final Set<Call> calls = ConcurrentHashMap.newKeySet();

    public EpisodeStream(OkHttpClient client, StreamConfig config) {
        this.client = client;
        this.config = config;
    }

    /** Reads the video model and the first range; a second call does nothing. */
    public synchronized void prepare() {
        try {
            if (prepared != null) {
                return;
            }
            checkOpen();
            // Through dataOf, a model with the "expired" status ends in CancelledException here
            // too.
            JSONObject model = ContentClient.dataOf(get(config.modelUrl));
            Triple track = chooseTrack(model.optJSONObject("video_list"), config.maxHeight);
            JSONObject chosen = (JSONObject) track.getThird();
            status.height = (Integer) track.getFirst();
            status.quality = Codec.readString(chosen, "quality_desc").isEmpty() ? track.getFirst() + "P" : Codec.readString(chosen, "quality_desc");
            status.codec = Codec.readString(chosen, "codec_type");
            status.url = ContentClient.resolve(config.baseUrl, Codec.readString(chosen, "main_url"));
            JSONObject encryption = model.optJSONObject("encryption");
            if (encryption != null) {
                byte[] key = hex(encryption.getString("key"));
                // The key must be 16, 24 or 32 bytes; any other length rejects the whole model.
                if (key.length != 16 && key.length != 24 && key.length != 32) {
                    throw new IOException("视频加密信息无效");
                }
                keys = new Keys(key);
                // A missing prefix decodes to an empty array.
                prepared = new PreparedSource(Base64.getDecoder().decode(encryption.optString("prefix", "")),
                        spans(encryption.optJSONArray("spans")));
            } else {
                keys = new Keys(null);
                prepared = new PreparedSource(new byte[0], new ArrayList());
            }
            // The range end is inclusive, so 0 to 65535 asks for exactly HEAD_BYTES bytes.
            ByteRange head = fill(0, HEAD_BYTES - 1);
            contentLength = head.total;
            buffer = head.bytes;
        } catch (Throwable thrown) {
            status.lastError = thrown;
            // Cleared on failure so a later prepare() tries again instead of returning early.
            prepared = null;
            throw sneakyThrow(thrown instanceof JSONException ? new IOException("视频信息格式错误：" + thrown.getMessage(), thrown) : thrown);
        }
    }

    /** Fetches bytes start..end (inclusive; cut at the stream's end) as the media host serves them. */
    public ByteRange fill(long start, long end) {
        try {
            checkOpen();
            if (start < 0 || end < start) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            // The url is set only once prepare() has chosen a track.
            if (status.url.isEmpty()) {
                throw new IOException("视频尚未准备好");
            }
            Request request = new Request.Builder().url(status.url).header("Range", "bytes=" + start + "-" + end).build();
            Call call = client.newCall(request);
            // Registered so close() can cancel it mid-transfer; finally removes it on every
            // outcome.
            calls.add(call);
            try (Response response = call.execute()) {
                return (ByteRange) new RangeResponseParser(end, start, this).invoke(response);
            } finally {
                calls.remove(call);
            }
        } catch (Throwable thrown) {
            Throwable problem = thrown;
            // After close(), every failure is reported as a cancelled request, whatever its own
            // cause.
            if (cancelled) {
                problem = new IOException("播放请求已取消", thrown);
            } else if (thrown instanceof IOException && (thrown.getMessage() == null || thrown.getMessage().isEmpty())) {
                // RangeResponseParser's mismatch errors carry no text of their own.
                problem = new IOException("视频分段响应与请求不符", thrown);
            } else if (thrown instanceof IOException && thrown.getMessage().matches("\\d+")) {
                problem = new IOException("视频分段请求失败（HTTP " + thrown.getMessage() + "）", thrown);
            }
            status.lastError = problem;
            throw sneakyThrow(problem);
        }
    }

    /** Stops the stream: requests in flight are cancelled and later reads fail. */
    @Override
    public void close() {
        cancelled = true;
        // calls is a concurrent set, so a fill removing its call during this loop does not break
        // the iteration.
        for (Call call : calls) {
            call.cancel();
        }
        calls.clear();
        // Drops the prefetched bytes so a closed stream holds no data.
        buffer = new byte[0];
    }

    private void checkOpen() throws IOException {
        if (cancelled) {
            throw new IOException("播放请求已取消");
        }
    }

    private String get(String url) throws IOException {
        Call call = client.newCall(new Request.Builder().url(url).build());
        calls.add(call);
        try (Response response = call.execute()) {
            return (String) new ResultMapper(4).invoke(response);
        } finally {
            calls.remove(call);
        }
    }

    /**
     * Keeps the tracks with a URL and no excluded codec (ResultMapper 2), labels them with their
     * height (ResultMapper 3), highest first (SortComparator 0), and takes the highest one not above
     * maxHeight, else the lowest one.
     */
    static Triple chooseTrack(JSONObject list, int maxHeight) throws IOException {
        ArrayList<Triple> candidates = new ArrayList<>();
        if (list != null) {
            ResultMapper playable = new ResultMapper(2);
            ResultMapper label = new ResultMapper(3);
            for (Iterator<String> it = list.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONObject track = list.optJSONObject(name);
                if (track == null) {
                    continue;
                }
                Pair pair = new Pair(name, track);
                if ((Boolean) playable.invoke(pair)) {
                    candidates.add((Triple) label.invoke(pair));
                }
            }
        }
        if (candidates.isEmpty()) {
            throw new IOException("没有可播放的视频格式");
        }
        candidates.sort(new SortComparator(0));
        // A cap of 0 or less means no cap: the highest track.
        if (maxHeight <= 0) {
            return candidates.get(0);
        }
        for (Triple candidate : candidates) {
            int height = (Integer) candidate.getFirst();
            // A track of unknown height (0) never meets the cap.
            if (height > 0 && height <= maxHeight) {
                return candidate;
            }
        }
        // Every track is above the cap: the last of the highest-first list, the lowest one.
        return candidates.get(candidates.size() - 1);
    }

    /** The spans sorted by start; overlapping or empty ones make the model unusable. */
    static ArrayList<Span> spans(JSONArray array) throws JSONException, IOException {
        ArrayList<Span> out = new ArrayList<>();
        if (array == null) {
            return out;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject span = array.getJSONObject(i);
            byte[] iv = hex(span.getString("iv"));
            if (iv.length != 16) {
                throw new IOException("视频加密信息无效");
            }
            out.add(new Span(span.getLong("start"), span.getLong("end"), iv, span.optLong("iv_offset", 0L)));
        }
        // Sorted first so the overlap check only compares neighbours.
        out.sort((a, b) -> Long.compare(a.start, b.start));
        long previousEnd = 0;
        for (Span span : out) {
            // The end is exclusive: [0,16) then [16,32) pass, an overlap or an empty span such as
            // [8,8) fails.
            if (span.start < previousEnd || span.end <= span.start || span.ivOffset < 0) {
                throw new IOException("视频加密信息无效");
            }
            previousEnd = span.end;
        }
        return out;
    }

    static byte[] hex(String text) throws IOException {
        String value = text.trim();
        // An odd length such as "abc" cannot form whole bytes.
        if (value.length() % 2 != 0) {
            throw new IOException("视频加密信息无效");
        }
        byte[] out = new byte[value.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int high = Character.digit(value.charAt(2 * i), 16);
            int low = Character.digit(value.charAt(2 * i + 1), 16);
            // Character.digit gives -1 for a non-hex character.
            if (high < 0 || low < 0) {
                throw new IOException("视频加密信息无效");
            }
            // "1f" gives the byte 0x1f.
            out[i] = (byte) ((high << 4) | low);
        }
        return out;
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
