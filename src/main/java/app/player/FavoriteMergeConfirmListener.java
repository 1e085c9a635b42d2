/*
 * Confirm handler for the backup-merge dialog: on click it passes the stored snapshot and the
 * checkbox's current state to the merge action. Ticking or unticking the box right up to
 * confirming decides whether the backup's playback settings are used.
 */
package app.player;

import android.content.DialogInterface;
import android.widget.CheckBox;

import app.catalog.LibrarySnapshot;

// 备份合并对话框确认点击：按勾选框状态（是否采用备份中的播放设置）调用记录合并动作
public final class FavoriteMergeConfirmListener implements DialogInterface.OnClickListener {
    public final LibraryMergeAction merger; public final LibrarySnapshot snapshot; public final CheckBox checkBox;
    public FavoriteMergeConfirmListener(LibraryMergeAction merger, LibrarySnapshot snapshot, CheckBox checkBox) { this.merger = merger; this.snapshot = snapshot; this.checkBox = checkBox; }
    @Override public void onClick(DialogInterface dialog, int which) {
          LibraryMergeAction merger = this.merger; LibrarySnapshot snapshot = this.snapshot; CheckBox checkbox = this.checkBox;
    merger.invoke(snapshot, checkbox.isChecked());
    }
}
