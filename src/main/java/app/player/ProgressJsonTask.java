/*
 * Builds a value from source according to kind. Kind 0 turns a map of string keys to
 * FavoriteUpdate into one JSON object string. Any other kind returns source cast to a Set,
 * unchanged.
 */
package app.player;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import app.catalog.FavoriteUpdate;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ProgressJsonTask implements Function0 {
    public final int kind;
    public final Object source;

    public ProgressJsonTask(int kind, Object source) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object invoke() {
        try {
            Object result;
            switch (this.kind) {
                case 0:
                    Map<String, FavoriteUpdate> updates = (Map<String, FavoriteUpdate>)source;
                    Intrinsics.checkNotNullParameter(updates, "rows");
                    JSONObject json = new JSONObject();
                    Set<Map.Entry<String, FavoriteUpdate>> entries = updates.entrySet();
                    Iterator<Map.Entry<String, FavoriteUpdate>> it = entries.iterator();
                    while (it.hasNext()) {
                        Map.Entry<String, FavoriteUpdate> entry = it.next();
                        String key = entry.getKey();
                        FavoriteUpdate update = entry.getValue();
                        // getClass() throws NullPointerException on a null map value before any
                        // field is read.
                        update.getClass();
                        // Each key becomes a JSON property name. For example, key "a" with total
                        // 10 and seen 4 gives {"a":{"total":10,"seen":4,"checkedAt":...}}.
                        json.put(key, new JSONObject().put("total", update.total).put("seen", update.seen)
                                .put("checkedAt", update.checkedAt));
                    }
                    result = json.toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    break;
                default:
                    // The cast only checks the type: a null passes through, and a non-Set source
                    // fails with ClassCastException.
                    result = (Set<?>)source;
                    break;
            }
            return result;
        } catch (Throwable thrown) {
            // JSON building may throw JSONException, which is rethrown unchecked.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
