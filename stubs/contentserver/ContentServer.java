// Stand-in for the content site and its media host, which the app reaches over HTTP and which this
// workplace cannot reach: a small HTTP server on 127.0.0.1 (JDK HttpServer) serving the catalog
// shipped beside this file (catalog.tsv, cover.png, sample.bin). Paths and formats: stubs/README.md.
// Tests and the start command run it in process; its control methods make it fail on purpose.
package contentserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class ContentServer implements AutoCloseable {
    /** Ways to answer a media Range request wrongly (setRangeFault). */
    public enum RangeFault {
        /** Answers correctly. */
        NONE,
        /** 200 with the whole file, ignoring Range. */
        FULL_BODY,
        /** 206 whose Content-Range starts one byte after the asked start. */
        WRONG_START,
        /** 206 whose Content-Range total is one more than the file, for ranges not starting at 0 (the total changes). */
        WRONG_TOTAL,
        /** 206 with a correct Content-Range but only half of the bytes. */
        SHORT_BODY
    }

    public static final int CATEGORY_PAGE_SIZE = 6;
    public static final int SEARCH_PAGE_SIZE = 6;
    public static final int RANK_PAGE_SIZE = 6;
    public static final String RANK_UPDATED_TEXT = "来源：示例漫剧热播榜 · 每小时更新";

    private final Catalog catalog;
    private final byte[] cover;
    private final byte[] sample;
    private HttpServer server;
    private ExecutorService executor;
    private String baseUrl;

    private final Set<String> failedPrefixes = ConcurrentHashMap.newKeySet();
    private volatile RangeFault rangeFault = RangeFault.NONE;
    private volatile long searchTtlMs = 10 * 60 * 1000L;
    private final Map<String, SearchState> searches = new ConcurrentHashMap<>();
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Media> mediaCache = Collections.synchronizedMap(new LinkedHashMap<>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Media> eldest) {
            return size() > 8;
        }
    });

    /** One search of the search API: its matches are fixed when it starts, as the site's are. */
    private static final class SearchState {
        final String keyword;
        final String type;
        final List<Catalog.Entry> results;
        final long createdAt;
        final Map<Integer, String> passbacks = new ConcurrentHashMap<>();

        SearchState(String keyword, String type, List<Catalog.Entry> results, long createdAt) {
            this.keyword = keyword;
            this.type = type;
            this.results = results;
            this.createdAt = createdAt;
        }
    }

    public ContentServer() throws IOException {
        catalog = Catalog.load();
        cover = Catalog.read("cover.png");
        sample = Catalog.read("sample.bin");
    }

    // ---- start / stop ----

    /** Starts on a free port of 127.0.0.1. */
    public ContentServer start() throws IOException {
        return start(0);
    }

    /** Starts on 127.0.0.1:port (0 = any free port). */
    public synchronized ContentServer start(int port) throws IOException {
        if (server != null) {
            return this;
        }
        HttpServer created = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "content-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        created.setExecutor(executor);
        created.createContext("/", this::handle);
        created.start();
        server = created;
        baseUrl = "http://127.0.0.1:" + created.getAddress().getPort();
        return this;
    }

    /** Stops answering; requests in flight get up to 0 s to finish. Start may be called again. */
    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    @Override
    public void close() {
        stop();
    }

    /** "http://127.0.0.1:PORT", without a trailing slash; null before the first start. */
    public synchronized String baseUrl() {
        return baseUrl;
    }

    public synchronized int port() {
        return server == null ? -1 : server.getAddress().getPort();
    }

    // ---- controls for tests ----

    /** Every media request answers 503 while on. */
    public void failMedia(boolean fail) {
        failPath("/media/", fail);
    }

    /** The series' detail and its episodes' video models answer 500 while on. */
    public void failSeries(String seriesId, boolean fail) {
        failPath("/api/series/" + seriesId, fail);
        failPath("/api/video/" + seriesId + "-", fail);
    }

    /** The search API answers 500 while on (the app then falls back to the search page). */
    public void failSearchApi(boolean fail) {
        failPath("/api/search", fail);
    }

    /** Any request whose path starts with prefix answers 500 (503 for media) while on. */
    public void failPath(String prefix, boolean fail) {
        if (fail) {
            failedPrefixes.add(prefix);
        } else {
            failedPrefixes.remove(prefix);
        }
    }

    /** Ends every failure set through the fail methods and the range fault. */
    public void clearFaults() {
        failedPrefixes.clear();
        rangeFault = RangeFault.NONE;
    }

    /** The series has count episodes from now on (detail, lists and video models follow). */
    public void setEpisodeCount(String seriesId, int count) {
        Catalog.Entry entry = entry(seriesId);
        if (count < 0) {
            throw new IllegalArgumentException("count < 0");
        }
        entry.episodeCount = count;
    }

    public void setRangeFault(RangeFault fault) {
        rangeFault = fault == null ? RangeFault.NONE : fault;
    }

    /** Every search id issued so far is expired: their next pages answer "expired". */
    public void expireSearches() {
        searches.clear();
    }

    /** The requests answered so far, each "GET /path?query" as sent. */
    public List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** How many requests went to a path starting with pathPrefix. */
    public int requestCount(String pathPrefix) {
        int count = 0;
        for (String line : requests) {
            String target = line.substring(line.indexOf(' ') + 1);
            if (target.startsWith(pathPrefix)) {
                count++;
            }
        }
        return count;
    }

    public void clearRequests() {
        requests.clear();
    }

    // ---- the catalog as tests see it ----

    public String title(String seriesId) {
        return entry(seriesId).title;
    }

    public boolean isProtected(String seriesId) {
        return entry(seriesId).isProtected;
    }

    public List<String> episodeIds(String seriesId) {
        Catalog.Entry entry = entry(seriesId);
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < entry.episodeCount; i++) {
            ids.add(entry.episodeId(i));
        }
        return ids;
    }

    /** The episode's plain media bytes: what the app must read after undoing the protection. */
    public byte[] plainMedia(String episodeId) {
        return media(episodeId).plain.clone();
    }

    /** The bytes the media host serves for the episode (encrypted, prefix blanked, when protected). */
    public byte[] servedMedia(String episodeId) {
        return media(episodeId).served.clone();
    }

    private Catalog.Entry entry(String seriesId) {
        Catalog.Entry entry = catalog.byId.get(seriesId);
        if (entry == null) {
            throw new IllegalArgumentException("no series " + seriesId);
        }
        return entry;
    }

    private Media media(String episodeId) {
        Catalog.Entry entry = seriesOfEpisode(episodeId);
        if (entry == null) {
            throw new IllegalArgumentException("no episode " + episodeId);
        }
        return mediaCache.computeIfAbsent(episodeId, id -> Media.build(sample, entry, id));
    }

    /** The series of an episode id that exists now, else null. */
    private Catalog.Entry seriesOfEpisode(String episodeId) {
        Matcher m = Pattern.compile("(.+)-e(\\d+)").matcher(episodeId);
        if (!m.matches()) {
            return null;
        }
        Catalog.Entry entry = catalog.byId.get(m.group(1));
        int number = Integer.parseInt(m.group(2));
        if (entry == null || number < 1 || number > entry.episodeCount || !entry.episodeId(number - 1).equals(episodeId)) {
            return null;
        }
        return entry;
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String rawQuery = exchange.getRequestURI().getRawQuery();
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath()
                    + (rawQuery != null ? "?" + rawQuery : ""));
            for (String prefix : failedPrefixes) {
                if (path.startsWith(prefix)) {
                    text(exchange, path.startsWith("/media/") ? 503 : 500, "stand-in failure");
                    return;
                }
            }
            Map<String, String> query = parseQuery(rawQuery);
            if (path.equals("/category")) {
                category(exchange, query);
            } else if (path.startsWith("/search/")) {
                webSearch(exchange, path.substring("/search/".length()), query);
            } else if (path.equals("/api/search")) {
                searchApi(exchange, query);
            } else if (path.equals("/api/comic/rank")) {
                comicRank(exchange, query);
            } else if (path.startsWith("/api/series/")) {
                detail(exchange, path.substring("/api/series/".length()));
            } else if (path.startsWith("/api/video/")) {
                videoModel(exchange, path.substring("/api/video/".length()));
            } else if (path.startsWith("/media/")) {
                mediaFile(exchange, path.substring("/media/".length()));
            } else if (path.startsWith("/cover/") && path.endsWith(".png")) {
                send(exchange, 200, "image/png", cover, null);
            } else {
                text(exchange, 404, "not found");
            }
        } catch (RuntimeException e) {
            text(exchange, 500, "stand-in error: " + e);
        } finally {
            exchange.close();
        }
    }

    private void category(HttpExchange exchange, Map<String, String> query) throws IOException {
        if (!"1".equals(query.get("tab")) || !"1".equals(query.get("sort_type"))) {
            text(exchange, 400, "tab=1&sort_type=1 expected");
            return;
        }
        int page = intParam(query, "page", 1);
        List<Catalog.Entry> dramas = catalog.ofType(false);
        int totalPages = Math.max(1, (dramas.size() + CATEGORY_PAGE_SIZE - 1) / CATEGORY_PAGE_SIZE);
        List<Object> list = new ArrayList<>();
        List<Catalog.Entry> slice = slice(dramas, page, CATEGORY_PAGE_SIZE);
        for (Catalog.Entry entry : slice) {
            list.add(item(entry));
        }
        // The site repeats its featured first item at the end of page 1; the app drops the repeat.
        if (page == 1 && !slice.isEmpty()) {
            list.add(item(slice.get(0)));
        }
        Map<String, Object> pagination = map("page", page, "pageSize", CATEGORY_PAGE_SIZE, "totalPages", totalPages);
        Map<String, Object> pageData = map("recommendList", list, "pagination", pagination);
        html(exchange, "分类", map("loaderData", map("category_page", pageData)));
    }

    private void webSearch(HttpExchange exchange, String keyword, Map<String, String> query) throws IOException {
        int page = intParam(query, "page", 1);
        List<Object> list = new ArrayList<>();
        for (Catalog.Entry entry : slice(matches(keyword, false), page, SEARCH_PAGE_SIZE)) {
            list.add(item(entry));
        }
        html(exchange, "搜索 " + keyword, map("loaderData", map("search_(keyword)/page", map("keyword", keyword, "searchList", list))));
    }

    private void searchApi(HttpExchange exchange, Map<String, String> query) throws IOException {
        String keyword = query.getOrDefault("keyword", "").trim();
        String type = query.getOrDefault("type", "drama");
        if (keyword.isEmpty() || !(type.equals("drama") || type.equals("comic"))) {
            json(exchange, 400, map("status", "error", "message", "keyword and type=drama|comic expected"));
            return;
        }
        String searchId = query.get("search_id");
        SearchState state;
        int offset;
        if (searchId == null || searchId.isEmpty()) {
            searchId = "srch-" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            state = new SearchState(keyword, type, matches(keyword, type.equals("comic")), System.currentTimeMillis());
            searches.put(searchId, state);
            offset = 0;
        } else {
            state = searches.get(searchId);
            if (state == null || System.currentTimeMillis() - state.createdAt > searchTtlMs) {
                searches.remove(searchId);
                json(exchange, 200, map("status", "expired", "message", "search_id expired"));
                return;
            }
            offset = intParam(query, "offset", -1);
            String expected = state.passbacks.get(offset);
            if (!state.keyword.equals(keyword) || !state.type.equals(type) || expected == null
                    || !expected.equals(query.get("passback"))) {
                json(exchange, 400, map("status", "error", "message", "search_id, passback and offset do not match"));
                return;
            }
        }
        int end = Math.min(state.results.size(), offset + SEARCH_PAGE_SIZE);
        List<Object> items = new ArrayList<>();
        for (int i = offset; i < end; i++) {
            items.add(item(state.results.get(i)));
        }
        boolean hasMore = end < state.results.size();
        String passback = "";
        if (hasMore) {
            passback = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            state.passbacks.put(end, passback);
        }
        json(exchange, 200, map("status", "ok", "data", map("search_id", searchId, "passback", passback,
                "offset", end, "has_more", hasMore, "items", items)));
    }

    private void comicRank(HttpExchange exchange, Map<String, String> query) throws IOException {
        int page = intParam(query, "page", 1);
        List<Catalog.Entry> comics = new ArrayList<>(catalog.ofType(true));
        comics.sort((a, b) -> Double.compare(heatValue(b.heat), heatValue(a.heat)));
        int totalPages = Math.max(1, (comics.size() + RANK_PAGE_SIZE - 1) / RANK_PAGE_SIZE);
        List<Object> items = new ArrayList<>();
        int rank = (page - 1) * RANK_PAGE_SIZE;
        for (Catalog.Entry entry : slice(comics, page, RANK_PAGE_SIZE)) {
            Map<String, Object> item = item(entry);
            item.put("rank", ++rank);
            item.put("heat", entry.heat);
            items.add(item);
        }
        json(exchange, 200, map("status", "ok", "data", map("items", items, "total_pages", totalPages,
                "updated_text", RANK_UPDATED_TEXT)));
    }

    private void detail(HttpExchange exchange, String seriesId) throws IOException {
        Catalog.Entry entry = catalog.byId.get(seriesId);
        if (entry == null) {
            json(exchange, 404, map("status", "not_found", "message", "no series " + seriesId));
            return;
        }
        List<Object> episodes = new ArrayList<>();
        for (int i = 0; i < entry.episodeCount; i++) {
            episodes.add(map("id", entry.episodeId(i), "index", i + 1, "title", "第 " + (i + 1) + " 集"));
        }
        json(exchange, 200, map("status", "ok", "data", map("series", item(entry), "episodes", episodes)));
    }

    private void videoModel(HttpExchange exchange, String episodeId) throws IOException {
        Catalog.Entry entry = seriesOfEpisode(episodeId);
        if (entry == null) {
            json(exchange, 404, map("status", "not_found", "message", "no episode " + episodeId));
            return;
        }
        String mediaBase = baseUrl() + "/media/" + episodeId + "/";
        Map<String, Object> tracks = new LinkedHashMap<>();
        if (entry.excludedCodec) {
            tracks.put("video_1", map("main_url", mediaBase + "1080.mp4", "codec_type", "bytevc2",
                    "quality_desc", "1080P", "vheight", 1080, "quality", "super"));
            tracks.put("video_2", map("main_url", mediaBase + "720.mp4", "codec_type", "BVC2",
                    "quality_desc", "720P", "vheight", 720, "quality", "high"));
        } else {
            // The label fields vary from track to track, as the site's do; a 1440P track has an
            // excluded codec.
            tracks.put("video_1", map("main_url", mediaBase + "1440.mp4", "codec_type", "bytevc2",
                    "quality_desc", "1440P", "vheight", 1440, "quality", "2k"));
            tracks.put("video_2", map("main_url", mediaBase + "1080.mp4", "codec_type", "h264",
                    "quality_desc", "1080P", "vheight", 1080, "quality", "super"));
            tracks.put("video_3", map("main_url", mediaBase + "720.mp4", "codec_type", "bytevc1",
                    "quality_desc", "", "vheight", 720, "quality", "high"));
            tracks.put("video_4", map("main_url", mediaBase + "480.mp4", "codec_type", "h264",
                    "height", "480", "quality", "normal"));
        }
        Map<String, Object> model = map("episode_id", episodeId, "series_id", entry.id, "duration", 60,
                "video_list", tracks);
        if (entry.isProtected) {
            Media media = media(episodeId);
            List<Object> spans = new ArrayList<>();
            for (Media.Span span : media.spans) {
                spans.add(map("start", span.start, "end", span.end, "iv", Media.hex(span.iv), "iv_offset", span.ivOffset));
            }
            model.put("encryption", map("key", Media.hex(media.key),
                    "prefix", Base64.getEncoder().encodeToString(media.prefix), "spans", spans));
        }
        json(exchange, 200, map("status", "ok", "data", model));
    }

    private void mediaFile(HttpExchange exchange, String rest) throws IOException {
        int slash = rest.indexOf('/');
        String episodeId = slash > 0 ? rest.substring(0, slash) : rest;
        if (slash < 0 || seriesOfEpisode(episodeId) == null) {
            text(exchange, 404, "no media");
            return;
        }
        byte[] data = media(episodeId).served;
        long total = data.length;
        String range = exchange.getRequestHeaders().getFirst("Range");
        RangeFault fault = rangeFault;
        if (range == null || fault == RangeFault.FULL_BODY) {
            send(exchange, 200, "video/mp4", data, null);
            return;
        }
        Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range.trim());
        if (!m.matches()) {
            send(exchange, 416, "text/plain", new byte[0], "bytes */" + total);
            return;
        }
        long start = Long.parseLong(m.group(1));
        long end = m.group(2).isEmpty() ? total - 1 : Math.min(Long.parseLong(m.group(2)), total - 1);
        if (start >= total || end < start) {
            send(exchange, 416, "text/plain", new byte[0], "bytes */" + total);
            return;
        }
        byte[] body = java.util.Arrays.copyOfRange(data, (int) start, (int) end + 1);
        String contentRange = "bytes " + start + "-" + end + "/" + total;
        switch (fault) {
            case WRONG_START:
                contentRange = "bytes " + (start + 1) + "-" + end + "/" + total;
                break;
            case WRONG_TOTAL:
                if (start > 0) {
                    contentRange = "bytes " + start + "-" + end + "/" + (total + 1);
                }
                break;
            case SHORT_BODY:
                body = java.util.Arrays.copyOf(body, body.length / 2);
                break;
            default:
                break;
        }
        send(exchange, 206, "video/mp4", body, contentRange);
    }

    // ---- formats ----

    /** A series as every list, the detail and the search API carry it. */
    private Map<String, Object> item(Catalog.Entry entry) {
        return map("id", entry.id, "title", entry.title, "cover", baseUrl() + "/cover/" + entry.id + ".png",
                "description", entry.description, "tags", new ArrayList<>(entry.tags),
                "episodeCount", entry.episodeCount, "type", entry.comic ? "comic" : "drama");
    }

    /** Series of the type whose title, a tag or the description contains keyword (any case). */
    private List<Catalog.Entry> matches(String keyword, boolean comic) {
        String needle = keyword.trim().toLowerCase(Locale.ROOT);
        List<Catalog.Entry> out = new ArrayList<>();
        if (needle.isEmpty()) {
            return out;
        }
        for (Catalog.Entry entry : catalog.ofType(comic)) {
            boolean hit = entry.title.toLowerCase(Locale.ROOT).contains(needle)
                    || entry.description.toLowerCase(Locale.ROOT).contains(needle);
            for (String tag : entry.tags) {
                hit |= tag.toLowerCase(Locale.ROOT).contains(needle);
            }
            if (hit) {
                out.add(entry);
            }
        }
        return out;
    }

    private static <T> List<T> slice(List<T> all, int page, int size) {
        if (page < 1) {
            return List.of();
        }
        long from = (long) (page - 1) * size;
        if (from >= all.size()) {
            return List.of();
        }
        return all.subList((int) from, (int) Math.min(all.size(), from + size));
    }

    private static double heatValue(String heat) {
        try {
            return heat.endsWith("万") ? Double.parseDouble(heat.substring(0, heat.length() - 1)) * 10000 : Double.parseDouble(heat);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            out.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return out;
    }

    private static Map<String, String> parseQuery(String rawQuery) {
        Map<String, String> out = new HashMap<>();
        if (rawQuery == null || rawQuery.isEmpty()) {
            return out;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            out.putIfAbsent(key, value);
        }
        return out;
    }

    private static int intParam(Map<String, String> query, String name, int fallback) {
        try {
            return Integer.parseInt(query.getOrDefault(name, String.valueOf(fallback)));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The site's pages embed their data as window._ROUTER_DATA = {"loaderData": ...}. */
    private static void html(HttpExchange exchange, String title, Map<String, Object> routerData) throws IOException {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><div id=\"root\"></div>\n<script>window._ROUTER_DATA = "
                + Json.write(routerData) + ";</script>\n</body></html>\n";
        send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void json(HttpExchange exchange, int code, Map<String, Object> body) throws IOException {
        send(exchange, code, "application/json; charset=utf-8", Json.write(body).getBytes(StandardCharsets.UTF_8), null);
    }

    private static void text(HttpExchange exchange, int code, String body) throws IOException {
        send(exchange, code, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8), null);
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body, String contentRange) throws IOException {
        Headers headers = exchange.getResponseHeaders();
        headers.set("Content-Type", type);
        headers.set("Accept-Ranges", "bytes");
        if (contentRange != null) {
            headers.set("Content-Range", contentRange);
        }
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(code, head || body.length == 0 ? -1 : body.length);
        if (!head && body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /** Runs the stand-in alone: java contentserver.ContentServer [port]; prints its base address. */
    public static void main(String[] args) throws Exception {
        ContentServer server = new ContentServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.baseUrl());
        Thread.currentThread().join();
    }
}
