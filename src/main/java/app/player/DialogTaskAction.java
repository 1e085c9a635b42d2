/*
 * Kotlin no-argument callback that, when invoked, posts a new ViewRefreshRunnable built from its
 * own tools, dialog and layout to the TvTools handler and returns Unit; the posted runnable does
 * the view change later.
 */
package app.player;

import android.app.AlertDialog;
import android.widget.LinearLayout;

import app.catalog.TvTools;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * 通过主线程 Handler 派发二维码过期提示的刷新动作。
 * mode 决定传给 ViewRefreshRunnable 的模式。
 */
public final class DialogTaskAction implements Function0 {
    public final int mode;
    public final TvTools tools;
    public final AlertDialog dialog;
    public final LinearLayout layout;

    public DialogTaskAction(TvTools tools, AlertDialog dialog, LinearLayout layout, int mode) {
        this.mode = mode;
        this.tools = tools;
        this.dialog = dialog;
        this.layout = layout;
    }

    @Override
    public final Object invoke() {
        // Mode 0 maps to runnable mode 1 and any other mode maps to runnable mode 0; both runnable
        // modes do the same replacement, so the mapping only selects a branch.
        switch (mode) {
            case 0: {
                tools.handler.post(new ViewRefreshRunnable(tools, dialog, layout, 1));
                break;
            }
            default: {
                tools.handler.post(new ViewRefreshRunnable(tools, dialog, layout, 0));
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
