/*
 * On dismiss, closes the session held in TvTools only when the dismissed dialog is still the one
 * TvTools records as active. It then returns focus to the anchor view.
 */
package app.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import java.io.Closeable;

import app.catalog.TvTools;

public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final TvTools tools;
    public final AlertDialog dialog;
    public final View anchorView;

    public DialogDismissListener(TvTools state, AlertDialog dialog, View anchorView) {
        this.tools = state;
        this.dialog = dialog;
        this.anchorView = anchorView;
    }

    @Override
    public void onDismiss(DialogInterface dismissed) {
        try {
            // The identity check keeps a late dismiss of an older dialog from closing a session
            // that a newer dialog now holds.
            if (tools.activeDialog == dialog) {
                Closeable resource = (Closeable)tools.activeSession;
                if (resource != null) {
                    resource.close();
                }
                // Both fields are cleared together, so a later dismiss finds no active dialog and
                // closes nothing.
                tools.activeSession = null;
                tools.activeDialog = null;
            }
            View anchor = anchorView;
            // Focus is requested only when the anchor is still attached to a window; a null or
            // detached anchor is skipped.
            if (anchor != null && anchor.isAttachedToWindow()) {
                anchor.requestFocus();
            }
        } catch (Throwable thrown) {
            // close() may throw IOException, which is rethrown unchecked because onDismiss
            // declares none.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows a checked exception without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
