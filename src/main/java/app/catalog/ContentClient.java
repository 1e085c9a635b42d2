package app.catalog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import common.Values;
import json.Codec;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The content site's client, one for the whole app (MainActivity.catalog): pages, the search API
 * with its cursor, the comic ranking, series details (which also give the favorites' episode
 * counts) and stream configs. Paths and formats are written down in stubs/README.md.
 */
public final class ContentClient {
    /** A search cursor older than this is expired: the list goes back to page 1. */
    public static final long CURSOR_TTL_MS = 10 * 60 * 1000L;
    private static final int MAX_CURSORS = 64;

    /** The site's address without a trailing slash (the base_url setting). */
    public final String baseUrl;
    public final OkHttpClient client;
    /** Wall-clock milliseconds for cursor ages. */
    public Function0 clock = CurrentTimeMethod.CURRENT_TIME;
    /** The cursor that fetches each next search page, keyed by type, keyword and page. */
    private final LinkedHashMap<String, SearchCursor> cursors = new LinkedHashMap<String, SearchCursor>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, SearchCursor> eldest) {
            // The map is access-ordered (the true above), so the eldest is the least recently used
            // cursor; the 65th put evicts it.
            return size() > MAX_CURSORS;
        }
    };

    public ContentClient(String baseUrl) {
        // callTimeout caps the whole call, body read included, while the other two cap single
        // waits.
        this(baseUrl, new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .callTimeout(60, TimeUnit.SECONDS)
                .build());
    }

    public ContentClient(String baseUrl, OkHttpClient client) {
        String base = baseUrl == null ? "" : baseUrl.trim();
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        // Checked after trimming, so a blank or null setting fails here rather than on the first
        // request.
        if (!base.startsWith("http://") && !base.startsWith("https://")) {
            throw new IllegalArgumentException("内容站点地址无效：" + baseUrl);
        }
        this.baseUrl = base;
        this.client = client;
    }

    /** The text of a GET of url (absolute, or a path under baseUrl); non-2xx answers fail. */
    public String fetch(String url, Map<String, String> headers) {
        try {
            Request.Builder builder = new Request.Builder().url(resolve(baseUrl, url));
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                return (String) new ResultMapper(4).invoke(response);
            }
        } catch (Throwable thrown) {
            // Rethrows checked IOExceptions unchanged, so callers catch the real type.
            throw sneakyThrow(thrown);
        }
    }

    /** The series' detail: the series and its episode ids in order (their count is the favorites' episode count). */
    public Detail fetch(String seriesId) {
        try {
            if (seriesId == null || StringsKt.isBlank(seriesId)) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            JSONObject data = dataOf(fetch("/api/series/" + Values.encode(seriesId), null));
            Series series = parseSeries(data.getJSONObject("series"));
            ArrayList episodes = new ArrayList();
            JSONArray array = data.optJSONArray("episodes");
            for (int i = 0; array != null && i < array.length(); i++) {
                Object episode = array.get(i);
                // An episode may be an object with an "id" or a bare value; blank ids are skipped,
                // so the count covers usable ids only.
                String id = episode instanceof JSONObject ? Codec.readString((JSONObject) episode, "id") : String.valueOf(episode);
                if (!StringsKt.isBlank(id)) {
                    episodes.add(id);
                }
            }
            return new Detail(series, episodes);
        } catch (Throwable thrown) {
            throw sneakyThrow(asIo(thrown));
        }
    }

    /**
     * One page of the search API. Page 1 starts a search; page N uses the cursor that page N-1
     * left. A cursor that is too old, or a search the site calls expired, ends in
     * CancelledException; a page with no cursor at all fails with an IOException (the caller
     * may fall back to the search page).
     */
    public CatalogPage search(String keyword, int page, SearchType type) {
        try {
            // keyword must be 1 to 80 characters and page 1 to 100, the same page cap hasMore uses
            // below.
            if (keyword == null || StringsKt.isBlank(keyword) || keyword.length() > 80 || page < 1 || page > 100 || type == null) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            String text = keyword.trim();
            // The key ends in "\n" so forget's prefix match on "type\nkeyword\n" removes this
            // search's pages only; "ab" never matches the pages of "abc".
            String searchKey = type.key + "\n" + text + "\n";
            // Read once: it both ages the stored cursor and stamps the new one.
            long now = ((Number) clock.invoke()).longValue();
            LinkedHashMap<String, String> params = new LinkedHashMap<>();
            params.put("keyword", text);
            params.put("type", type.key);
            if (page > 1) {
                SearchCursor cursor;
                // Locked even for get, because get on an access-ordered map reorders it.
                synchronized (cursors) {
                    cursor = cursors.get(searchKey + page);
                }
                if (cursor == null) {
                    throw new IOException("没有第 " + page + " 页的搜索游标");
                }
                // An expired cursor drops every page of this search, so the list restarts at page
                // 1 instead of mixing old and new results.
                if (now - cursor.updatedAt > CURSOR_TTL_MS) {
                    forget(searchKey);
                    throw new CancelledException("搜索结果已过期");
                }
                params.put("search_id", cursor.searchId);
                params.put("passback", cursor.passback);
                if (cursor.offset != null) {
                    params.put("offset", String.valueOf(cursor.offset));
                }
            }
            JSONObject data;
            try {
                data = dataOf(fetch("/api/search?" + query(params), null));
            } catch (CancelledException expired) {
                forget(searchKey);
                throw expired;
            }
            ArrayList items = dedupe(parseAll(data.optJSONArray("items")));
            boolean more = data.optBoolean("has_more", false);
            // A cursor is stored only when the site reports more, under page + 1, which is the key
            // the next call looks up.
            if (more) {
                Integer offset = data.has("offset") ? data.getInt("offset") : null;
                SearchCursor next = new SearchCursor(data.getString("search_id"), data.optString("passback", ""), offset, now);
                synchronized (cursors) {
                    cursors.put(searchKey + (page + 1), next);
                }
            }
            // hasMore is false at page 100, because a request for page 101 would fail the check
            // above.
            return new CatalogPage(items, more && page < 100, null);
        } catch (Throwable thrown) {
            throw sneakyThrow(asIo(thrown));
        }
    }

    /** One page of the comic ranking: its series in rank order, with rank and heat by series id. */
    public CatalogPage comicHome(int page) {
        try {
            if (page < 1 || page > 100) {
                throw new IllegalArgumentException("Failed requirement.");
            }
            JSONObject data = dataOf(fetch("/api/comic/rank?page=" + page, null));
            JSONArray array = data.optJSONArray("items");
            if (array == null) {
                throw new IOException("榜单数据结构已变化");
            }
            LinkedHashMap positions = new LinkedHashMap();
            ArrayList parsed = new ArrayList();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                Series series = parseSeries(item);
                parsed.add(series);
                // The first entry of an id keeps its rank, matching dedupe's first-wins rule.
                if (!series.id.isEmpty() && !positions.containsKey(series.id)) {
                    // A missing, zero or negative rank becomes null.
                    Integer rank = item.has("rank") && item.optInt("rank", 0) > 0 ? Integer.valueOf(item.optInt("rank")) : null;
                    positions.put(series.id, new RankPosition(rank, Codec.readString(item, "heat")));
                }
            }
            ArrayList items = dedupe(parsed);
            // Without total_pages, 100 is assumed; an empty page ends the list whatever the total
            // says.
            int totalPages = data.optInt("total_pages", 100);
            ComicRanking ranking = new ComicRanking(positions, totalPages, Codec.readString(data, "updated_text"));
            return new CatalogPage(items, !items.isEmpty() && page < Math.min(totalPages, 100), ranking);
        } catch (Throwable thrown) {
            throw sneakyThrow(asIo(thrown));
        }
    }

    /** Where the episode's stream comes from, with the quality setting's height cap (the files' resolveSource). */
    public StreamConfig configFor(int maxHeight, String episodeId) {
        if (episodeId == null || StringsKt.isBlank(episodeId)) {
            throw new IllegalArgumentException("Failed requirement.");
        }
        // Builds the config only; nothing is fetched until the stream prepares.
        return new StreamConfig(baseUrl, episodeId, baseUrl + "/api/video/" + Values.encode(episodeId), maxHeight);
    }

    /**
     * A series of a list (category page, search, ranking, detail), in the format stubs/README.md
     * gives; tags may be an array or a text. Never null; a blank id marks an
     * unusable entry that dedupe drops.
     */
    public static Series parseSeries(JSONObject item) {
        String id = Codec.readString(item, "id");
        String title = Codec.readString(item, "title");
        String cover = Codec.readString(item, "cover");
        String description = Codec.readString(item, "description");
        String tags;
        JSONArray tagArray = item.optJSONArray("tags");
        if (tagArray != null) {
            StringBuilder joined = new StringBuilder();
            for (int i = 0; i < tagArray.length(); i++) {
                // Blank tags are skipped and the rest joined with " · ", so ["a", "", "b"] gives
                // "a · b".
                String tag = tagArray.optString(i, "").trim();
                if (tag.isEmpty()) {
                    continue;
                }
                if (joined.length() > 0) {
                    joined.append(" · ");
                }
                joined.append(tag);
            }
            tags = joined.toString();
        } else {
            tags = Codec.readString(item, "tags").trim();
        }
        String badge = Codec.readString(item, "badge").trim();
        if (badge.isEmpty()) {
            // Without a badge, episodeCount fills it: 12 gives "共 12 集", and 0 or absent leaves it
            // empty.
            int count = item.optInt("episodeCount", 0);
            badge = count > 0 ? "共 " + count + " 集" : "";
        }
        // The id is trimmed, so a whitespace-only id counts as blank for dedupe.
        return new Series(id.trim(), title.trim(), cover.trim(), description.trim(), tags, badge);
    }

    /** The series in order, each id once (first wins); blank ids and nulls are dropped. */
    public static ArrayList dedupe(ArrayList items) {
        ArrayList out = new ArrayList(items.size());
        HashSet<String> seen = new HashSet<>();
        for (Object item : items) {
            // Nulls and other types are skipped, not failed.
            if (!(item instanceof Series)) {
                continue;
            }
            Series series = (Series) item;
            if (!series.id.isEmpty() && seen.add(series.id)) {
                out.add(series);
            }
        }
        return out;
    }

    /** The "data" of an API answer {"status": "ok", "data": {...}}; "expired" is a CancelledException. */
    static JSONObject dataOf(String body) throws IOException, JSONException {
        JSONObject root = new JSONObject(body);
        String status = root.optString("status", "");
        // Checked before "ok" because an expired search is a cancellation, not an error.
        if ("expired".equals(status)) {
            throw new CancelledException("搜索结果已过期");
        }
        if (!"ok".equals(status)) {
            String message = root.optString("message", "");
            throw new IOException(message.isEmpty() ? "内容接口返回错误" : "内容接口返回错误：" + message);
        }
        JSONObject data = root.optJSONObject("data");
        if (data == null) {
            throw new IOException("内容接口数据缺失");
        }
        return data;
    }

    /** url as an absolute address: kept when it has a scheme, else put under base. */
    static String resolve(String base, String url) {
        String value = url == null ? "" : url.trim();
        if (value.startsWith("http://") || value.startsWith("https://")) {
            return value;
        }
        if (value.startsWith("//")) {
            return (base.startsWith("https:") ? "https:" : "http:") + value;
        }
        return base + (value.startsWith("/") ? "" : "/") + value;
    }

    private static ArrayList parseAll(JSONArray array) {
        ArrayList out = new ArrayList();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                out.add(parseSeries(item));
            }
        }
        return out;
    }

    /** "k=v&k=v", each side encoded (ResultMapper 7). */
    private static String query(LinkedHashMap<String, String> params) {
        StringBuilder out = new StringBuilder();
        ResultMapper pair = new ResultMapper(7);
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (out.length() > 0) {
                out.append('&');
            }
            out.append((String) pair.invoke(entry));
        }
        return out.toString();
    }

    private void forget(String searchKey) {
        synchronized (cursors) {
            Iterator<String> it = cursors.keySet().iterator();
            while (it.hasNext()) {
                // Prefix match removes every stored page of one search at once.
                if (it.next().startsWith(searchKey)) {
                    it.remove();
                }
            }
        }
    }

    /** A JSON shape error reads as a failed load, like any other bad answer. */
    private static Throwable asIo(Throwable thrown) {
        return thrown instanceof JSONException ? new IOException("内容数据格式错误：" + thrown.getMessage(), thrown) : thrown;
    }

    // Rethrows checked exceptions such as IOException without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked, so the throwable leaves as is; the return type only lets callers
        // write "throw sneakyThrow(...)".
        throw (T) thrown;
    }
}
