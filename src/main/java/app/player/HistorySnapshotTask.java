package app.player;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.catalog.Series;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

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
    public final Object a() {
        try {
            JSONObject snapshot = new JSONObject().put("savedAt", savedAt).put("hasMore", hasMore);
            Iterable limited = L0.g_2.S(items, 30);
            ArrayList serializedItems = new ArrayList<>(L0.i_2.F(limited));
            for (Series series : (Iterable<Series>) limited) {
                serializedItems.add(Series.copy(series, null, null, null, a1.f_2.V(1500, series.description),
                        null, null, 55).toJson());
            }
            String json = snapshot.put("items", new JSONArray(serializedItems)).toString();
            Intrinsics.checkNotNullExpressionValue(json, "toString(...)");
            return json;
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
