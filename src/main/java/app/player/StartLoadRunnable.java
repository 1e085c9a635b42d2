/*
 * Runnable that builds a RestoreSession from backup JSON and a host. It wires callbacks for QR
 * updates and dialog tasks, then posts the session to the TvTools handler. If construction throws
 * an Exception, it posts an ErrorMessageRunnable of kind 1 instead. That runnable shows the
 * backup-transfer failure text only while this dialog is still active.
 */
package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.catalog.RestoreSession;
import app.catalog.TvTools;

public final class StartLoadRunnable implements Runnable {
    public final String backupJson;
    public final String host;
    public final TvTools tools;
    public final AlertDialog dialog;
    public final View anchorView;
    public final LibraryMergeAction onMerge;
    public final LinearLayout container;
    public final TextView message;

    public StartLoadRunnable(String backupJson, String host, TvTools tools, AlertDialog dialog, View anchorView,
            LibraryMergeAction onMerge, LinearLayout container, TextView message) {
        this.backupJson = backupJson;
        this.host = host;
        this.tools = tools;
        this.dialog = dialog;
        this.anchorView = anchorView;
        this.onMerge = onMerge;
        this.container = container;
        this.message = message;
    }

    @Override
    public final void run() {
        String backupJson = this.backupJson;
        String host = this.host;
        TvTools tools = this.tools;
        AlertDialog dialog = this.dialog;
        View anchor = this.anchorView;
        LibraryMergeAction onMerge = this.onMerge;
        LinearLayout container = this.container;
        // Only Exception is caught, so an Error from the session constructor propagates out of
        // run.
        try {
            RestoreSession session = new RestoreSession(backupJson, host,
                    new QrUpdateCallback(tools, dialog, anchor, onMerge),
                    new DialogTaskAction(tools, dialog, container, 0));
            // UI work is posted to tools.handler rather than done here, so the dialog and views
            // are touched on that handler's thread.
            tools.handler.post(new DeferredUiTask(tools, dialog, session, container, 3));
        } catch (Exception e) {
            // The error text goes into message, not into the container that the success path uses.
            tools.handler.post(new ErrorMessageRunnable(tools, dialog, message, 1));
        }
    }
}
