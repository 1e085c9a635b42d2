package app.player;

import android.app.AlertDialog;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.catalog.RestoreSession;
import app.catalog.TvTools;

public final class StartLoadRunnable implements Runnable {
    public final String title;
    public final String url;
    public final TvTools state;
    public final AlertDialog dialog;
    public final View anchorView;
    public final LibraryMergeAction callback;
    public final LinearLayout container;
    public final TextView textView;

    public StartLoadRunnable(String title, String url, TvTools state, AlertDialog dialog, View anchorView,
            LibraryMergeAction callback, LinearLayout container, TextView textView) {
        this.title = title;
        this.url = url;
        this.state = state;
        this.dialog = dialog;
        this.anchorView = anchorView;
        this.callback = callback;
        this.container = container;
        this.textView = textView;
    }

    @Override
    public final void run() {
        String url = this.title;
        String qrUrl = this.url;
        TvTools state = this.state;
        AlertDialog dialog = this.dialog;
        View anchor = this.anchorView;
        LibraryMergeAction callback = this.callback;
        LinearLayout container = this.container;
        try {
            RestoreSession session = new RestoreSession(url, qrUrl,
                    new QrUpdateCallback(state, dialog, anchor, callback),
                    new DialogTaskAction(state, dialog, container, 0));
            ((Handler)state.handler).post(new DeferredUiTask(state, dialog, session, container, 3));
        } catch (Exception e) {
            ((Handler)state.handler).post(new ErrorMessageRunnable(state, dialog, textView, 1));
        }
    }
}
