package app.player;

import android.content.SharedPreferences;

import java.util.Map;

public final class PrefsBatchCommit implements V0.l_2 {
    public final int kind;
    public final Library owner;

    public PrefsBatchCommit(Library owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object a(Object batch) {
        boolean result;
        if (this.kind == 0) {
            Map map = (Map)batch;
            W0.e_2.e(map, "batch");
            SharedPreferences prefs = (SharedPreferences)owner.libraryPrefs.a();
            W0.e_2.d(prefs, "<get-prefs>(...)");
            result = Library.commitBatch(prefs, map);
        } else {
            Map map = (Map)batch;
            W0.e_2.e(map, "batch");
            SharedPreferences prefs = (SharedPreferences)owner.homePrefs.a();
            W0.e_2.d(prefs, "<get-homePrefs>(...)");
            result = Library.commitBatch(prefs, map);
        }
        return Boolean.valueOf(result);
    }
}
