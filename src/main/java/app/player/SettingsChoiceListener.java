/*
 * Click handler for the two playback-settings choice dialogs, where the constructor's parameter
 * order picks the kind. (List, MainActivity, TextView, boolean) gives quality, and (MainActivity,
 * List, boolean, TextView) gives speed. Both read the chosen option by the clicked index and store
 * it through the library. Both relabel the button unless it is tagged "playback-settings", and
 * apply the choice to playback when opened from the player page.
 */
package app.player;

import androidx.media3.common.PlaybackParameters;
import androidx.media3.exoplayer.ExoPlayerImpl;

import android.content.DialogInterface;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import java.util.List;

import app.catalog.BackupSettings;
import app.catalog.PlaybackSpeeds;
import kotlin.jvm.internal.Intrinsics;

// 播放设置里两处 OnClickListener:
//  kind=0 (画质, options=List<Integer>, label=TextView, playerMode=是否在播放页):
//      画质 onClick → 记录新画质、关闭，刷新文案，播放页且画质变化则续播
//  其他 kind (倍速, options=List<Float>): 倍速 onClick → 持久化、播放页时更新播放速度、dismiss
//      合法性检查：若选中的速度不在允许列表，回退为 1.0f
public final class SettingsChoiceListener implements DialogInterface.OnClickListener {
    public final int kind; public final MainActivity activity; public final List options; public final boolean playerMode; public final TextView label;
    public SettingsChoiceListener(List options, MainActivity activity, TextView label, boolean playerMode) { this.kind = 0; this.options = options; this.activity = activity; this.label = label; this.playerMode = playerMode; }
    public SettingsChoiceListener(MainActivity activity, List options, boolean playerMode, TextView label) { this.kind = 1; this.activity = activity; this.options = options; this.playerMode = playerMode; this.label = label; }
    @Override public void onClick(DialogInterface dialog, int which) {
          switch (kind) {
              case 0:
                  List qualities = options; MainActivity activity = this.activity; TextView qualityLabel = label; boolean playerMode = this.playerMode;
    // which indexes the options list given at construction, and each entry is read through Number.
    int quality = ((Number)qualities.get(which)).intValue();
    Library library = activity.library;
    if (library == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    // changed is computed before setQuality, so playback restarts only when the quality really
    // differs.
    boolean changed = library.quality() != quality;
    Library savingLibrary = activity.library;
    if (savingLibrary == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    savingLibrary.setQuality(quality);
    // The quality dialog is dismissed before the label update and restart, while the speed path
    // dismisses last.
    dialog.dismiss();
    if (!Intrinsics.areEqual(qualityLabel.getTag(), "playback-settings")) {
        String qualityPrefix = playerMode ? "清晰度 " : "默认清晰度  ·  ";
        qualityLabel.setText(qualityPrefix + quality + "P");
    }
    if (playerMode && changed) {
        int episode = activity.currentEpisode;
        long position = activity.getPlaybackPosition();
        ExoPlayerImpl player = activity.player;
        // Restarts the same episode at the current position. It keeps the player's
        // play-when-ready, or the last stored value when no player exists.
        MainActivity.startPlayback(activity, episode, position, player != null ? player.getPlayWhenReady() : activity.lastPlayWhenReady, 8);
    }
                  return;
              default:
                  List speeds = options; MainActivity host = this.activity; TextView speedLabel = label; boolean isPlayer = this.playerMode;
    Library speedLibrary = host.library;
    if (speedLibrary == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    float speed = ((Number)speeds.get(which)).floatValue();
    Float validated = speed;
    // An option such as 1.75 that is not in PlaybackSpeeds.speeds is applied and saved as 1.0.
    if (!PlaybackSpeeds.speeds.contains(speed)) { validated = null; }
    float validatedSpeed = validated != null ? validated.floatValue() : 1.0f;
    // Nothing is saved when the validated speed equals the current one.
    if (validatedSpeed != speedLibrary.speed()) {
        speedLibrary.state().settings = BackupSettings.copy(speedLibrary.state().settings, 0, validatedSpeed, false, null, null, 29);
        speedLibrary.saveSetting(validatedSpeed, "playbackSpeed");
    }
    if (isPlayer) {
        ExoPlayerImpl player = host.player;
        if (player != null) {
            Library playerLibrary = host.library; if (playerLibrary == null) Intrinsics.throwUninitializedPropertyAccessException("library");
            // The speed is read back from the library rather than taken from validatedSpeed, and
            // with no player nothing is applied here.
            float savedSpeed = playerLibrary.speed();
            PlaybackParameters parameters = player.getPlaybackParameters();
            // Only the speed is replaced; the pitch of the current parameters is kept.
            player.setPlaybackParameters(new PlaybackParameters(savedSpeed, parameters.pitch));
        }
    }
    if (!Intrinsics.areEqual(speedLabel.getTag(), "playback-settings")) {
        String speedPrefix = isPlayer ? "倍速 " : "默认倍速  ·  ";
        Library labelLibrary = host.library; if (labelLibrary == null) Intrinsics.throwUninitializedPropertyAccessException("library");
        // The label shows the library's speed as formatted by PlaybackSpeeds, with a shorter
        // prefix on the player page.
        speedLabel.setText(speedPrefix + PlaybackSpeeds.formatSpeed(labelLibrary.speed()));
    }
    if (isPlayer) host.updatePlaybackText();
    dialog.dismiss();
                  return;
          }
  }
}
