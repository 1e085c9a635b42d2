/*
 * Loads one page of series on a background thread and returns a CatalogPage. Mode 0 reads the home
 * ranking, or the comic home when the type is COMIC. Mode 2 always reads the comic home, and every
 * other mode runs a keyword search. When the search result is empty but claims more pages, or the
 * search throws anything but a CancelledException, it falls back to parsing the web search page.
 * Both parsed paths convert each JSON entry with parseSeries, then pass the list through dedupe
 * before paging is decided. Checked exceptions leave invoke unchanged through sneakyThrow.
 */
package app.player;

import app.catalog.CancelledException;
import app.catalog.CatalogPage;
import app.catalog.SearchType;
import app.catalog.ContentClient;

import com.hongguotv.nativeapp.MainActivity;

import data.LoaderData;
import json.JsonArrays;
import text.Strings;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function0;
import kotlin.text.StringsKt;

import org.json.JSONArray;
import org.json.JSONObject;

/** Background page loaders for the home, comic and search lists. */
public final class PageLoader implements Function0 {
    public final int mode;
    public final MainActivity activity;
    public final int page;
    public final SearchType searchType;
    public final String keyword;

    public PageLoader(int mode, MainActivity activity, int page, SearchType searchType, String keyword) {
        this.mode = mode;
        this.activity = activity;
        this.page = page;
        this.searchType = searchType;
        this.keyword = keyword;
    }

    @Override public Object invoke() {
        try {
            switch (mode) {
                case 0: {
                    ContentClient catalog = activity.catalog;
                    // Only pages 1 through 100 are accepted; the message repeats the text of
                    // Kotlin's require.
                    if (1 > page || page >= 101) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    if (searchType == SearchType.COMIC) {
                        return catalog.comicHome(page);
                    }
                    // Page 1 omits the page parameter; later pages append one built by
                    // Strings.concat.
                    JSONObject loaderData = LoaderData.parse(catalog.fetch(catalog.baseUrl + "/category?tab=1&sort_type=1"
                            + (page > 1 ? Strings.concat(page, "&page=", "") : ""), null)).getJSONObject("loaderData");
                    // Two key names are tried for the page data, and failing both raises an
                    // IOException.
                    JSONObject pageData = loaderData.optJSONObject("category_page");
                    if (pageData == null) {
                        pageData = loaderData.optJSONObject("category_$");
                        if (pageData == null) {
                            throw new IOException("首页数据结构已变化");
                        }
                    }
                    // The list may sit directly on the page data or under categoryData.
                    JSONArray array = pageData.optJSONArray("recommendList");
                    if (array == null) {
                        JSONObject categoryData = pageData.optJSONObject("categoryData");
                        array = categoryData != null ? categoryData.optJSONArray("recommendList") : null;
                        if (array == null) {
                            throw new IOException("首页数据暂不可用");
                        }
                    }
                    ArrayList raw = JsonArrays.toList(array);
                    ArrayList parsed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(raw, 10));
                    int size = raw.size();
                    for (int i = 0; i < size; i++) {
                        parsed.add(ContentClient.parseSeries((JSONObject) raw.get(i)));
                    }
                    ArrayList items = ContentClient.dedupe(parsed);
                    JSONObject pagination = pageData.optJSONObject("pagination");
                    // A missing pagination counts as 100 pages. More pages are reported only when
                    // items came back and page is below min(totalPages, 100); for page 3 of 3 this
                    // gives false.
                    int totalPages = pagination != null ? pagination.optInt("totalPages", 100) : 100;
                    return new CatalogPage(items, !items.isEmpty() && page < Math.min(totalPages, 100), null);
                }
                case 2:
                    return activity.catalog.comicHome(page);
                default: {
                    ContentClient catalog = activity.catalog;
                    // Rejects a blank keyword, a keyword over 80 characters, and pages outside 1
                    // to 100.
                    if (StringsKt.isBlank(keyword) || keyword.length() > 80 || 1 > page || page >= 101) {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                    if (searchType == SearchType.COMIC) {
                        return catalog.search(keyword, page, searchType);
                    }
                    try {
                        CatalogPage result = catalog.search(keyword, page, searchType);
                        // An empty result that also claims more pages is not trusted and falls
                        // through to the web page.
                        if (!result.items.isEmpty() || !result.hasMore) {
                            return result;
                        }
                    } catch (Exception problem) {
                        // Cancellation is rethrown so the caller can treat it apart from ordinary
                        // failures; other errors are swallowed and the fallback is tried.
                        if (problem instanceof CancelledException) {
                            throw problem;
                        }
                    }
                    // Fall back to the web search page when the first search gave nothing usable.
                    String encoded = URLEncoder.encode(keyword, "UTF-8");
                    // URLEncoder writes spaces as "+" and "~" as "%7E", so both are rewritten; "a
                    // b~" becomes "a+b%7E" and then "a%20b~".
                    JSONObject loaderData = LoaderData.parse(catalog.fetch(catalog.baseUrl + "/search/"
                            + StringsKt.replace(StringsKt.replace(encoded, "+", "%20", false), "%7E", "~", false)
                            + "?page=" + page, null)).getJSONObject("loaderData");
                    JSONObject pageData = loaderData.optJSONObject("search_(keyword)/page");
                    if (pageData == null) {
                        pageData = loaderData.optJSONObject("search_page");
                        if (pageData == null) {
                            throw new IOException("搜索数据暂不可用");
                        }
                    }
                    JSONArray array = pageData.optJSONArray("searchList");
                    if (array == null) {
                        throw new IOException("搜索数据结构已变化");
                    }
                    ArrayList raw = JsonArrays.toList(array);
                    ArrayList parsed = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(raw, 10));
                    int size = raw.size();
                    for (int i = 0; i < size; i++) {
                        parsed.add(ContentClient.parseSeries((JSONObject) raw.get(i)));
                    }
                    ArrayList items = ContentClient.dedupe(parsed);
                    // The web search has no pagination data, so more pages are assumed while items
                    // exist and page is below 100.
                    return new CatalogPage(items, !items.isEmpty() && page < 100, null);
                }
            }
        } catch (Throwable thrown) {
            // Rethrows the same Throwable object, so callers can still check its type, such as
            // CancelledException.
            throw sneakyThrow(thrown);
        }
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
