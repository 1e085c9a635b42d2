package util;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.catalog.RecentSearch;

/** The stored text of the recent-search list (JsonSerializer's default kind). */
public final class Codec {
    private Codec() {
    }

    /**
     * A JSON array text: a RecentSearch becomes {"query": q, "type": type key}, any other element
     * is put as it is. LibrarySnapshot.readSearches reads this back.
     */
    public static String encode(List items) {
        JSONArray array = new JSONArray();
        try {
            for (Object item : items) {
                if (item instanceof RecentSearch) {
                    RecentSearch search = (RecentSearch) item;
                    array.put(new JSONObject().put("query", search.query).put("type", search.type.key));
                } else {
                    array.put(item);
                }
            }
        } catch (JSONException e) {
            // put only fails for non-finite numbers, which the search list never holds.
            throw new IllegalArgumentException(e);
        }
        return array.toString();
    }
}
