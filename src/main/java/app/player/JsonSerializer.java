/*
 * Turns a list of rows into a JSON array string, with kind choosing the row type. Kinds 0 and 1
 * serialize Series rows through toJson. Kind 2 writes each WatchRecord as an object holding its
 * series JSON and its playback fields. Any other kind hands the list to Codec.encode and returns
 * that result.
 */
package app.player;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.catalog.Series;
import app.catalog.WatchRecord;
import util.Codec;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

public final class JsonSerializer implements Function0 {
    public final int kind;
    /**
     * The element type must fit the kind: Series for 0 and 1, and WatchRecord for 2. A mismatch
     * fails with ClassCastException inside invoke.
     */
    public final List rows;

    public JsonSerializer(int kind, List rows) {
        this.kind = kind;
        this.rows = rows;
    }

    @Override
    public final Object invoke() {
        try {
            Object result;
            switch (kind) {
                case 0:
                    Iterable favorites = rows;
                    Intrinsics.checkNotNullParameter(favorites, "rows");
                    // collectionSizeOrDefault presizes the list from the collection's size, or
                    // uses 10 when rows is not a Collection.
                    ArrayList favoritesJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(favorites, 10));
                    Iterator favoritesIt = favorites.iterator();
                    while (favoritesIt.hasNext()) {
                        Object favorite = favoritesIt.next();
                        favoritesJson.add(((Series) favorite).toJson());
                    }
                    // An empty rows list yields "[]".
                    result = new JSONArray(favoritesJson).toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    return result;
                case 1:
                    Iterable later = rows;
                    Intrinsics.checkNotNullParameter(later, "rows");
                    ArrayList laterJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(later, 10));
                    Iterator laterIt = later.iterator();
                    while (laterIt.hasNext()) {
                        Object laterItem = laterIt.next();
                        laterJson.add(((Series) laterItem).toJson());
                    }
                    result = new JSONArray(laterJson).toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    return result;
                // Kind 2 builds each object by hand instead of calling a toJson on the record.
                case 2:
                    Iterable progress = rows;
                    Intrinsics.checkNotNullParameter(progress, "rows");
                    ArrayList progressJson = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(progress, 10));
                    Iterator progressIt = progress.iterator();
                    while (progressIt.hasNext()) {
                        Object progressItem = progressIt.next();
                        WatchRecord record = (WatchRecord) progressItem;
                        // Key names differ from field names: finished is written under
                        // "completed", so readers of this JSON must use the key names.
                        JSONObject json = new JSONObject().put("series", record.series.toJson())
                                .put("episodeId", record.episodeId)
                                .put("episodeIndex", record.episodeIndex)
                                .put("position", record.position)
                                .put("duration", record.duration)
                                .put("completed", record.finished)
                                .put("updatedAt", record.updatedAt);
                        progressJson.add(json);
                    }
                    result = new JSONArray(progressJson).toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    return result;
                default:
                    // The encoder's output is returned as is, with no JSON wrapping here.
                    return Codec.encode(rows);
            }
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
