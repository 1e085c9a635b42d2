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
    public SettingsChoiceListener(List options, MainActivity activity, TextView key, boolean buffered) { this.kind = 0; this.options = options; this.activity = activity; this.label = key; this.playerMode = buffered; }
    public SettingsChoiceListener(MainActivity activity, List options, boolean showDefaults, TextView gearText) { this.kind = 1; this.activity = activity; this.options = options; this.playerMode = showDefaults; this.label = gearText; }
    @Override public void onClick(DialogInterface dialog, int which) {
          switch (kind) {
              case 0:
                  List optionsObj = options; MainActivity activity = this.activity; TextView key = label; boolean playerMode = this.playerMode;
    int value = ((Number)optionsObj.get(which)).intValue();
    Library library = activity.library;
    if (library == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    // The comparison is made before saving, so a replay only happens when the quality actually
    // changes.
    boolean changed = library.quality() != value;
    Library library0 = activity.library;
    if (library0 == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    library0.setQuality(value);
    dialog.dismiss();
    if (!Intrinsics.areEqual(key.getTag(), "playback-settings")) {
        String prefix = playerMode ? "清晰度 " : "默认清晰度  ·  ";
        key.setText(prefix + value + "P");
    }
    if (playerMode && changed) {
        int episode = activity.currentEpisode;
        long position = activity.getPlaybackPosition();
        ExoPlayerImpl player = activity.player;
        // Playback restarts at the same episode and position; play-when-ready is taken from the
        // live player if there is one, otherwise from the last known state.
        MainActivity.startPlayback(activity, episode, position, player != null ? player.getPlayWhenReady() : activity.lastPlayWhenReady, 8);
    }
                  return;
              default:
                  List speedsObj = options; MainActivity activity0 = this.activity; TextView textView = label; boolean isPlayer = this.playerMode;
    Library library2 = activity0.library;
    if (library2 == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    float speed = ((Number)speedsObj.get(which)).floatValue();
    Float validated = speed;
    // A speed outside PlaybackSpeeds.speeds falls back to 1.0f instead of being saved.
    if (!PlaybackSpeeds.speeds.contains(speed)) { validated = null; }
    float validatedSpeed = validated != null ? validated.floatValue() : 1.0f;
    // Saving is skipped when the speed is unchanged, which avoids a redundant persist.
    if (validatedSpeed != library2.speed()) {
        library2.state().settings = BackupSettings.copy(library2.state().settings, 0, validatedSpeed, false, null, null, 29);
        library2.saveSetting(validatedSpeed, "playbackSpeed");
    }
    if (isPlayer) {
        ExoPlayerImpl player = activity0.player;
        if (player != null) {
            Library library3 = activity0.library; if (library3 == null) Intrinsics.throwUninitializedPropertyAccessException("library");
            float speed0 = library3.speed();
            PlaybackParameters state = player.getPlaybackParameters();
            // Only the speed is replaced; the second parameter of the current state is kept.
            player.setPlaybackParameters(new PlaybackParameters(speed0, state.pitch));
        }
    }
    if (!Intrinsics.areEqual(textView.getTag(), "playback-settings")) {
        String prefix0 = isPlayer ? "倍速 " : "默认倍速  ·  ";
        Library library4 = activity0.library; if (library4 == null) Intrinsics.throwUninitializedPropertyAccessException("library");
        // The label reads the speed back from the library, so it shows the value that was actually
        // saved after validation.
        textView.setText(prefix0 + PlaybackSpeeds.formatSpeed(library4.speed()));
    }
    if (isPlayer) activity0.updatePlaybackText();
    dialog.dismiss();
                  return;
          }
  }
}
