/*
 * A one-argument callback whose kind selects the path. The detail path stores the fetched Detail
 * as the playlist and records a watch for the series. It then uses the series' last record to
 * choose an episode and position, and either starts playback or shows the detail page. The
 * frame-mode path maps the chosen index to a FrameMode, saves it only when it differs, reapplies
 * the resize mode and refreshes the button text.
 */
package app.player;

import androidx.media3.ui.PlayerView;

import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;

import app.catalog.BackupSettings;
import app.catalog.Detail;
import app.catalog.FrameMode;
import app.catalog.ResumeTarget;
import app.catalog.Series;
import app.catalog.WatchRecord;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;

// 单参回调:
//  kind=0 (value=Series): 详情获取成功 → 记录剧集列表、按上次观看记录定位剧集/位置后播放或显示详情
//  其他 kind (value=TextView gearText): 画面模式选择 → 保存 FrameMode、重设 resizeMode、刷新按钮文案
public final class PlaybackResultHandler implements Function1 {
    /**
     * value and flag are read per kind: for kind 0 they are the series and an autoplay switch,
     * otherwise the label view and a label-style switch.
     */
    public final int kind; public final MainActivity activity; public final Object value; public final boolean flag;
    public PlaybackResultHandler(MainActivity activity, Object value, boolean flag, int kind) { this.kind = kind; this.activity = activity; this.value = value; this.flag = flag; }
    @Override public Object invoke(Object payload) {
          switch (kind) {
        case 0: {
    Series series = (Series)value; boolean autoplay = flag;
                    Detail result = (Detail)payload;
                    Intrinsics.checkNotNullParameter(result, "result");
    ArrayList episodes = result.episodes;
    activity.playlist = result;
    Library library = activity.library;
    if (library == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    library.recordWatch(series.id, episodes.size(), System.currentTimeMillis(), true);
    Library lookupLibrary = activity.library;
    if (lookupLibrary == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    WatchRecord record = lookupLibrary.findRecord(series.id);
    String lastEpisodeId = record != null ? record.episodeId : null;
    long position = record != null ? record.position : 0L;
    boolean finished = record != null && record.finished;
    // An empty episode list throws IllegalArgumentException, after the watch has already been
    // recorded.
    if (episodes.isEmpty()) { throw new IllegalArgumentException("Failed requirement.".toString()); }
    int index = episodes.indexOf(lastEpisodeId);
    ResumeTarget resumeTarget;
    // No record, or a last episode no longer in the list, starts at episode 0 from the beginning.
    if (index < 0) {
        resumeTarget = new ResumeTarget(0, 0L);
    } else if (finished) {
        // 上一集已看完则从下一集开始，不超过最后一集
        int nextIndex = index + 1;
        int lastIndex = CollectionsKt.getLastIndex(episodes);
        // With 10 episodes and index 9 finished, nextIndex 10 exceeds lastIndex 9, so episode 9
        // plays again from 0; index 4 finished gives episode 5.
        resumeTarget = new ResumeTarget(nextIndex > lastIndex ? lastIndex : nextIndex, 0L);
    } else {
        // An unfinished episode resumes at its saved position, with negative positions clamped to
        // 0.
        resumeTarget = new ResumeTarget(index, position >= 0 ? position : 0L);
    }
    int episode = resumeTarget.index;
    activity.currentEpisode = episode;
    // Integer division gives the zero-based page of the episode grid that holds the chosen
    // episode.
    activity.episodePage = episode / EpisodeGrid.PAGE_SIZE;
    if (autoplay) MainActivity.startPlayback(activity, episode, resumeTarget.position, activity.isActive, 8);
    else activity.showDetail(false);
                    return Unit.INSTANCE;
                }
              default: {
                    TextView gearText = (TextView)value; boolean showDefaults = flag;
    int frameIndex = (Integer)payload;
    Library library = activity.library;
    if (library == null) Intrinsics.throwUninitializedPropertyAccessException("library");
    FrameMode mode = FrameMode.byIndex.get(frameIndex);
    Intrinsics.checkNotNullParameter(mode, "value");
    // The setting is rewritten and saved only when the mode changes, while the resize mode below
    // is reapplied either way.
    if (mode != library.state().settings.frame) {
        library.state().settings = BackupSettings.copy(library.state().settings, 0, 0f, false, null, mode, 15);
        library.saveSetting(mode.name(), "frameMode");
    }
    PlayerView playerView = activity.playerView;
    if (playerView != null) playerView.setResizeMode(activity.resizeMode());
    // Views tagged "playback-settings" keep their text; others get a prefix chosen by the flag
    // plus the saved mode's label.
    if (!Intrinsics.areEqual(gearText.getTag(), "playback-settings")) {
        String prefix = showDefaults ? "画面 " : "画面模式  ·  ";
        Library labelLibrary = activity.library; if (labelLibrary == null) Intrinsics.throwUninitializedPropertyAccessException("library");
        gearText.setText(prefix.concat(labelLibrary.state().settings.frame.label));
    }
                    return Unit.INSTANCE;
                }
            }
        }
    }
