/*
 * Serializes a history list to a JSON string with savedAt and hasMore fields and an items array.
 * The array is capped at the first 30 series, and each description is cut to 1500 characters
 * before toJson.
 */
package app.player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.catalog.Series;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class HistorySnapshotTask implements Function0 {
    public final ArrayList items;
    public final boolean hasMore;
    public final long savedAt;

    public HistorySnapshotTask(ArrayList items, boolean hasMore, long savedAt) {
        this.items = items;
        this.hasMore = hasMore;
        this.savedAt = savedAt;
    }

    @Override
    public final Object invoke() {
        try {
            JSONObject snapshot = new JSONObject().put("savedAt", savedAt).put("hasMore", hasMore);
            // take(30) keeps at most the first 30 items; a shorter or empty list is used whole.
            Iterable limited = CollectionsKt.take(items, 30);
            ArrayList serializedItems = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(limited, 10));
            for (Series series : (Iterable<Series>) limited) {
                // Each entry is a copy carrying the shortened description, so a 4000-character
                // description is written as its first 1500 characters.
                serializedItems.add(Series.copy(series, null, null, null, StringsKt.take(series.description, 1500),
                        null, null, 55).toJson());
            }
            String json = snapshot.put("items", new JSONArray(serializedItems)).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            return json;
        } catch (Throwable thrown) {
            // JSONObject.put may throw JSONException, which is rethrown unchecked because invoke
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
