/*
 * Builds a QrSession for url on whatever thread runs this task, then posts a task to TvTools'
 * handler that shows it with the dialog and container. If building the session throws any
 * Exception, an error-message task with the dialog and messageView is posted instead.
 */
package app.player;

import android.app.AlertDialog;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.catalog.QrSession;
import app.catalog.TvTools;

public final class LibraryLoadTask implements Runnable {
    public final String url;
    public final TvTools tools;
    public final AlertDialog dialog;
    public final PlayerEventHandler eventHandler;
    public final LinearLayout container;
    public final TextView messageView;

    public LibraryLoadTask(String url, TvTools tvTools, AlertDialog alertDialog, PlayerEventHandler playerEventHandler, LinearLayout linearLayout, TextView textView) {
        this.url = url;
        tools = tvTools;
        dialog = alertDialog;
        eventHandler = playerEventHandler;
        container = linearLayout;
        messageView = textView;
    }

    @Override
    public final void run() {
        try {
            TvTools tvTools = tools;
            AlertDialog dialog = this.dialog;
            // The session gets two callbacks that share the same tools and dialog: a
            // MainActionHandler of kind 2 and a DialogTaskAction of kind 1.
            QrSession qrSession = new QrSession(url, new MainActionHandler(tvTools, dialog, eventHandler, 2), new DialogTaskAction(tvTools, dialog, container, 1));
            tvTools.handler.post(new DeferredUiTask(tvTools, dialog, qrSession, container, 1));
        } catch (Exception e) {
            tools.handler.post(new ErrorMessageRunnable(tools, dialog, messageView, 0));
        }
    }
}
