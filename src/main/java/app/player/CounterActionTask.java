/*
 * Button actions for a CounterDialog: kind 0 dismisses its dialog, kind 1 pages back, and any
 * other kind pages forward.
 */
package app.player;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class CounterActionTask implements Function0 {
    public final int kind;
    public final CounterDialog owner;

    public CounterActionTask(CounterDialog owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                owner.dialog.dismiss();
                break;
            case 1:
                {
                    CounterDialog dialog = this.owner;
                    // The page is changed first, and offset is recomputed from it as page times
                    // PAGE_SIZE before render, so render sees the two values in step.
                    dialog.offset = --dialog.page * CounterDialog.PAGE_SIZE;
                    dialog.render();
                    break;
                }
            default:
                {
                    CounterDialog dialog = this.owner;
                    dialog.offset = ++dialog.page * CounterDialog.PAGE_SIZE;
                    dialog.render();
                    break;
                }
        }
        return Unit.INSTANCE;
    }
}
