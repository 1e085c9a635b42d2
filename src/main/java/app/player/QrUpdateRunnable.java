package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import app.catalog.QrData;
import app.catalog.TvTools;

/**
 * Runs on the main thread when a phone has uploaded a backup (kind 1, from QrUpdateCallback):
 * if the transfer dialog is still the active one, it is replaced by a confirm dialog that
 * describes the backup and offers a checkbox for taking the backup's playback settings; "合并恢复"
 * merges through FavoriteMergeConfirmListener. An upload for a closed dialog is dropped.
 */
public final class QrUpdateRunnable implements Runnable {
    public final TvTools tools;
    public final AlertDialog dialog;
    public final QrData data;
    public final View anchor;
    public final LibraryMergeAction host;
    public final int kind;

    public QrUpdateRunnable(TvTools tools, AlertDialog dialog, QrData data, View anchor, LibraryMergeAction host, int kind) {
        this.tools = tools;
        this.dialog = dialog;
        this.data = data;
        this.anchor = anchor;
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void run() {
        TvTools tools = this.tools;
        // Only the dialog the upload was started from may be replaced. An upload that lands after
        // that dialog was closed or swapped out shows nothing.
        if (tools.activeDialog != dialog) return;
        LinearLayout content = new LinearLayout(tools.activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setPadding(tools.dp(20), tools.dp(12), tools.dp(20), tools.dp(4));
        content.addView(tools.createLabel(data.describe() + "\n合并后本机已有的记录会保留。", 16.0f));
        CheckBox settings = new CheckBox(tools.activity);
        settings.setText("同时采用备份中的播放设置（清晰度、倍速、画面、自动连播）");
        settings.setTextColor(Theme.TEXT_PRIMARY);
        // A backup without settings has nothing to take over.
        settings.setChecked(false);
        // The box starts unchecked either way. It can only be ticked when the backup carries
        // settings.
        settings.setEnabled(data.hasSettings);
        content.addView(settings);
        // The listener gets the checkbox view itself, not its state now, because the box is still
        // unchecked at this point.
        AlertDialog confirm = new AlertDialog.Builder(tools.activity)
                .setTitle("恢复备份")
                .setView(content)
                .setPositiveButton("合并恢复", new FavoriteMergeConfirmListener(host, data.snapshot, settings))
                .setNegativeButton("取消", null)
                .create();
        // Replacing the transfer dialog closes it and its session: the upload is done.
        tools.show(confirm, anchor);
    }
}
