/*
 * Dialog click handler that runs a stored Kotlin function chosen by kind.
 */
package app.player;

import android.content.DialogInterface;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public final class DialogClickListener implements DialogInterface.OnClickListener {
    public final int kind;
    public final Object action;

    public DialogClickListener(int kind, Object action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Kinds 0 and 1 both run a no-argument action and ignore which. Any other kind passes
        // which to a one-argument action. The action's type must match the kind, or the cast
        // fails.
        switch (kind) {
            case 0:
                ((Function0)action).invoke();
                break;
            case 1:
                ((Function0)action).invoke();
                break;
            default:
                ((Function1)action).invoke(which);
                break;
        }
    }
}
