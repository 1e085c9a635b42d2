/*
 * Adapts one of two MainActivity methods to a two-argument Kotlin function, chosen by the kind
 * code. Kind 0 passes an ImageView and a name to bindArtwork. Any other kind passes a Series and
 * an anchor View to showItemMenu. The receiver held by FunctionReferenceImpl is cast to
 * MainActivity, and both arguments are null-checked before the call.
 */
package app.player;

import android.view.View;
import android.widget.ImageView;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Series;
import kotlin.Unit;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.FunctionReferenceImpl;
import kotlin.jvm.internal.Intrinsics;

public final class BindAction extends FunctionReferenceImpl implements Function2 {
    public final int kind;

    public BindAction(int arity, Object target, Class type, String name, String descriptor, int kind) {
        super(arity, target, type, name, descriptor, 0);
        this.kind = kind;
    }

    public final Object invoke(Object left, Object right) {
        Object result;
        // Any kind other than 0, not only 1, takes the showItemMenu branch, so the argument types
        // must match the kind or the casts fail.
        if (this.kind == 0) {
            ImageView view = (ImageView)left;
            String name = (String)right;
            Intrinsics.checkNotNullParameter(view, "");
            Intrinsics.checkNotNullParameter(name, "");
            // Unit is returned so the call satisfies Function2's Object result.
            result = Unit.INSTANCE;
            MainActivity activity = (MainActivity) this.receiver;
            activity.bindArtwork(view, name);
        } else {
            Series series = (Series)left;
            View anchor = (View)right;
            Intrinsics.checkNotNullParameter(series, "");
            Intrinsics.checkNotNullParameter(anchor, "");
            result = Unit.INSTANCE;
            MainActivity activity = (MainActivity) this.receiver;
            activity.showItemMenu(series, anchor);
        }
        return result;
    }
}
