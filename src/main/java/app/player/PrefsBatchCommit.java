/*
 * Commits a map of pending changes into one of the owner Library's two preference stores, chosen
 * by kind. Kind 0 uses libraryPrefs, and any other kind uses homePrefs. The boolean from
 * commitBatch is returned boxed, so the caller can tell a failed commit from a successful one.
 */
package app.player;

import android.content.SharedPreferences;

import java.util.Map;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class PrefsBatchCommit implements Function1 {
    public final int kind;
    public final Library owner;

    public PrefsBatchCommit(Library owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke(Object batch) {
        boolean result;
        if (this.kind == 0) {
            Map map = (Map)batch;
            Intrinsics.checkNotNullParameter(map, "batch");
            // The store is taken from the owner's holder through getValue() at commit time, not
            // when this object is built.
            SharedPreferences prefs = (SharedPreferences)owner.libraryPrefs.getValue();
            Intrinsics.checkNotNullExpressionValue(prefs, "<get-prefs>(...)");
            result = Library.commitBatch(prefs, map);
        } else {
            Map map = (Map)batch;
            Intrinsics.checkNotNullParameter(map, "batch");
            SharedPreferences prefs = (SharedPreferences)owner.homePrefs.getValue();
            Intrinsics.checkNotNullExpressionValue(prefs, "<get-homePrefs>(...)");
            result = Library.commitBatch(prefs, map);
        }
        return Boolean.valueOf(result);
    }
}
