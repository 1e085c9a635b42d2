/*
 * Shows a network-failure message in a dialog's text view, but only while that dialog is still the
 * active one in TvTools. Kind 0 picks the phone-input message, and any other kind picks the
 * backup-transfer message.
 */
package app.player;

import android.app.AlertDialog;
import android.widget.TextView;

import app.catalog.TvTools;

public final class ErrorMessageRunnable implements Runnable {
    public final int kind;
    public final TvTools tools;
    public final AlertDialog dialog;
    public final TextView textView;

    public ErrorMessageRunnable(TvTools state, AlertDialog dialog, TextView textView, int kind) {
        this.kind = kind;
        this.tools = state;
        this.dialog = dialog;
        this.textView = textView;
    }

    @Override
    public final void run() {
        AlertDialog activeDialog;
        switch (kind) {
            case 0:
                activeDialog = tools.activeDialog;
                // A dialog that was replaced or dismissed after this runnable was posted is left
                // untouched, so stale text never lands in a newer dialog.
                if (activeDialog == dialog) {
                    textView.setText("无法开启手机输入，请检查网络后重试。");
                }
                break;
            default:
                activeDialog = tools.activeDialog;
                if (activeDialog == dialog) {
                    textView.setText("无法开启备份传输，请检查网络后重试。");
                }
                break;
        }
    }
}
