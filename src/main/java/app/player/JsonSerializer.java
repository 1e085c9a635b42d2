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
                    Iterable itemsIter = rows;
                    Intrinsics.checkNotNullParameter(itemsIter, "rows");
                    ArrayList itemsDest = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(itemsIter, 10));
                    Iterator itemsIt = itemsIter.iterator();
                    while (itemsIt.hasNext()) {
                        Object item = itemsIt.next();
                        itemsDest.add(((Series) item).toJson());
                    }
                    result = new JSONArray(itemsDest).toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    return result;
                case 1:
                    Iterable fav = rows;
                    Intrinsics.checkNotNullParameter(fav, "rows");
                    ArrayList favDest = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(fav, 10));
                    Iterator favIt = fav.iterator();
                    while (favIt.hasNext()) {
                        Object fItem = favIt.next();
                        favDest.add(((Series) fItem).toJson());
                    }
                    result = new JSONArray(favDest).toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    return result;
                case 2:
                    Iterable watch = rows;
                    Intrinsics.checkNotNullParameter(watch, "rows");
                    ArrayList watchDest = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(watch, 10));
                    Iterator watchIt = watch.iterator();
                    while (watchIt.hasNext()) {
                        Object wItem = watchIt.next();
                        WatchRecord record = (WatchRecord) wItem;
                        JSONObject json = new JSONObject().put("series", record.series.toJson())
                                .put("episodeId", record.episodeId)
                                .put("episodeIndex", record.episodeIndex)
                                .put("position", record.position)
                                .put("duration", record.duration)
                                .put("completed", record.finished)
                                .put("updatedAt", record.updatedAt);
                        watchDest.add(json);
                    }
                    result = new JSONArray(watchDest).toString();
                    Intrinsics.checkNotNullExpressionValue(result, "toString(...)");
                    return result;
                default:
                    return Codec.encode(rows);
            }
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
