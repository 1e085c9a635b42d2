package json;

import java.util.ArrayList;

import org.json.JSONArray;

/** JSONArray to list, for the callers that walk the elements with a plain for loop. */
public final class JsonArrays {
    private JsonArrays() {
    }

    /** The elements in order; a JSON null element stays in the list as JSONObject.NULL. */
    public static ArrayList toList(JSONArray array) {
        int length = array.length();
        ArrayList result = new ArrayList(length);
        for (int i = 0; i < length; i++) {
            result.add(array.opt(i));
        }
        return result;
    }
}
