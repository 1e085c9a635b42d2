package data;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.IOException;

/**
 * Finds the page data that the site's pages embed: the JSON object that holds "loaderData", either
 * as the whole response or inside a script (e.g. {@code window._ROUTER_DATA = {"loaderData": ...}}).
 */
public final class LoaderData {
    private LoaderData() {
    }

    public static JSONObject parse(String page) throws IOException {
        String text = page.trim();
        if (text.startsWith("{")) {
            try {
                JSONObject whole = new JSONObject(text);
                if (whole.has("loaderData")) {
                    return whole;
                }
            } catch (JSONException ignored) {
                // not a bare JSON document: look for the embedded object below
            }
        }
        int keyAt = text.indexOf("\"loaderData\"");
        while (keyAt >= 0) {
            // The object that has loaderData as a key opens at one of the braces before the key;
            // the nearest one that parses and holds the key is it.
            for (int open = text.lastIndexOf('{', keyAt); open >= 0; open = text.lastIndexOf('{', open - 1)) {
                try {
                    Object value = new JSONTokener(text.substring(open)).nextValue();
                    if (value instanceof JSONObject && ((JSONObject) value).has("loaderData")) {
                        return (JSONObject) value;
                    }
                } catch (JSONException ignored) {
                    // this brace does not start a complete object: try the one before it
                }
                if (open == 0) {
                    break;
                }
            }
            keyAt = text.indexOf("\"loaderData\"", keyAt + 1);
        }
        throw new IOException("页面数据缺失");
    }
}
