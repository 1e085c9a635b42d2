/*
 * Adapts a Function0 to a click listener; every kind simply invokes the stored callback.
 */
package app.player;

import android.view.View;

import kotlin.jvm.functions.Function0;

/** Lambda holder for click callbacks. */
public final class ClickHandler implements View.OnClickListener {
    public final int kind;
    public final Function0 callback;

    public ClickHandler(Function0 callback, int kind) {
        this.kind = kind;
        this.callback = callback;
    }

    @Override public void onClick(View view) {
        if (kind == 0) callback.invoke();
        else if (kind == 1) callback.invoke();
        else callback.invoke();
    }
}
