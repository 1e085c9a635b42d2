package json;

import org.json.JSONObject;

/** Field readers for the site's JSON. */
public final class Codec {
    private Codec() {
    }

    /**
     * The field as a string, "" when it is missing or null. Numbers and booleans come back as their
     * text (a height of 1080 reads "1080").
     */
    public static String readString(JSONObject object, String key) {
        Object value = object.opt(key);
        if (value == null || value == JSONObject.NULL) {
            return "";
        }
        return value.toString();
    }
}
