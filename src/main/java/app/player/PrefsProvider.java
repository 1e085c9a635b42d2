/*
 * Opens one of two private SharedPreferences files through the owner Library's context. Kind 0
 * opens the library store, and any other kind opens the home cache store.
 */
package app.player;

import android.content.Context;
import kotlin.jvm.functions.Function0;

public final class PrefsProvider implements Function0 {
    public final int kind;
    public final Library owner;

    public PrefsProvider(Library owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        Object result;
        if (kind == 0) {
            Context context = owner.context;
            // MODE_PRIVATE keeps the file to this app. Asking again for the same name returns the
            // same instance within the process.
            result = context.getSharedPreferences("native-library-v1", Context.MODE_PRIVATE);
        } else {
            Context context = owner.context;
            result = context.getSharedPreferences("native-home-cache-v1", Context.MODE_PRIVATE);
        }
        return result;
    }
}
