/*
 * Runnable posted to the TvTools handler that rebuilds the given layout in place: all of its
 * children are removed, and one view from createMessageView, with 17.0f as the second argument, is
 * added.
 */
package app.player;

import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.catalog.TvTools;

/**
 * 若该对话框仍是当前显示的对话框，则把内容替换为二维码过期提示。
 */
public final class ViewRefreshRunnable implements Runnable {
    /**
     * Both branches of run are identical, so the mode value never changes what happens.
     */
    public final int mode;
    public final TvTools tools;
    public final AlertDialog dialog;
    public final LinearLayout layout;

    public ViewRefreshRunnable(TvTools tools, AlertDialog dialog, LinearLayout layout, int mode) {
        this.mode = mode;
        this.tools = tools;
        this.dialog = dialog;
        this.layout = layout;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                TvTools owner = tools;
                // The reference comparison with activeDialog means a post that runs after another
                // dialog became active, or after activeDialog changed, leaves every layout
                // untouched.
                if (owner.activeDialog == dialog) {
                    ViewGroup container = layout;
                    container.removeAllViews();
                    container.addView(owner.createMessageView("二维码已过期，请关闭后重新打开。", 17.0f));
                }
                return;
            }
            default: {
                TvTools owner = tools;
                if (owner.activeDialog == dialog) {
                    ViewGroup container = layout;
                    container.removeAllViews();
                    container.addView(owner.createMessageView("二维码已过期，请关闭后重新打开。", 17.0f));
                }
                return;
            }
        }
    }
}
