/*
 * Runs one of many MainActivity actions, chosen by the integer mode fixed at construction, so a
 * single Function0 class can back many different UI actions. Each invocation reads and changes
 * activity fields such as pageIndex, focusTag, currentEpisode and the library state, then usually
 * calls renderScreen or startPlayback to redraw or restart. The fields library, tvTools,
 * favoriteMonitor and playbackText are checked before use and throw if the activity has not
 * assigned them yet. Every path that does not throw returns Unit.INSTANCE.
 */
package app.player;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import app.catalog.Detail;
import app.catalog.LibraryState;
import app.catalog.TvTools;
import app.catalog.WatchRecord;

import com.hongguotv.nativeapp.MainActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public final class MainActionTask implements Function0 {
    /**
     * Selects the branch taken in invoke; values 0 to 28 have their own cases.
     */
    public final int mode;
    public final MainActivity activity;

    public MainActionTask(MainActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0: {
                MainActivity activity = this.activity;
                // A loading header is added to a fresh page before loadData runs, so the message
                // is already on screen while data is read.
                activity.addSectionHeader(activity.createPage(null), "正在读取本机记录…");
                activity.loadData();
                break;
            }
            case 1: {
                MainActivity activity = this.activity;
                // Modes 1 to 4 differ only in the key passed to openSeries: resume, updates, later
                // and hot.
                activity.openSeries("resume");
                break;
            }
            case 2: {
                MainActivity activity = this.activity;
                activity.openSeries("updates");
                break;
            }
            case 3: {
                MainActivity activity = this.activity;
                activity.openSeries("later");
                break;
            }
            case 4: {
                MainActivity activity = this.activity;
                activity.openSeries("hot");
                break;
            }
            case 5: {
                MainActivity activity = this.activity;
                // Modes 5, 8, 26, 27 and 28 all reset focusTag to empty whenever they change
                // pageIndex.
                activity.pageIndex = 2;
                activity.focusTag = "";
                MainActivity.renderScreen(activity, true, 6);
                break;
            }
            case 6: {
                MainActivity activity = this.activity;
                // Steps back only when not on page 0, so this path never makes episodePage
                // negative; for example 3 becomes 2 and showDetail redraws, while 0 leaves
                // everything unchanged.
                if (activity.episodePage > 0) { activity.episodePage--; activity.showDetail(true); }
                return Unit.INSTANCE;
            }
            case 7: {
                MainActivity activity = this.activity;
                // The null check followed by throw null mirrors a Kotlin lateinit property:
                // reading library before it is assigned raises
                // UninitializedPropertyAccessException naming the field.
                if (activity.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                LibraryState state = activity.library.state();
                List<WatchRecord> records = state.progress;
                TvTools tools = activity.tvTools;
                if (tools == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvTools");
                    throw null;
                }
                // Titles are added in the same order as records, with capacity records.size(), so
                // position i in the title list matches records.get(i).
                List<String> titles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(records, 10));
                Iterator<WatchRecord> it = records.iterator();
                while (it.hasNext()) titles.add(it.next().series.title);
                // RecordDeleteAction receives the same records list the titles were built from,
                // which keeps positions aligned, and ClearHistoryAction is attached to the second
                // button label.
                tools.showChoiceDialog("选择要管理的观看记录", titles, activity.genreText, new RecordDeleteAction(activity, records, 1), "清空记录", new ClearHistoryAction(activity, 0));
                break;
            }
            case 8: {
                MainActivity activity = this.activity;
                activity.pageIndex = 1;
                activity.focusTag = "";
                MainActivity.renderScreen(activity, true, 6);
                break;
            }
            case 9: {
                MainActivity activity = this.activity;
                if (activity.favoriteMonitor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                    throw null;
                }
                activity.favoriteMonitor.refresh(true);
                break;
            }
            case 10: {
                MainActivity activity = this.activity;
                // Mode 10 updates visible text only on the catalog screen and only once the
                // library has data; otherwise it returns without touching any view.
                if (!Intrinsics.areEqual(activity.currentCategory, "catalog")) return Unit.INSTANCE;
                if (activity.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                if (!activity.library.hasData()) return Unit.INSTANCE;
                // Each cached episode TextView is keyed by an id, and its text is rewritten only
                // when it differs from library.titleOf(id), which avoids redundant setText calls.
                Iterator<Map.Entry<String, TextView>> it = activity.episodeCache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, TextView> entry = it.next();
                    TextView text = entry.getValue();
                    if (activity.library == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("library");
                        throw null;
                    }
                    String title = activity.library.titleOf(entry.getKey());
                    if (!Intrinsics.areEqual(text.getText().toString(), title)) text.setText(title);
                }
                // The favorite count label and the filter button are each updated only when the
                // activity holds a non-null reference to them.
                TextView label = activity.favoriteCountLabel;
                if (label != null) {
                    if (activity.favoriteMonitor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                        throw null;
                    }
                    label.setText(activity.favoriteMonitor.summary);
                }
                TextView filter = activity.filterButton;
                if (filter != null) {
                    if (activity.favoriteMonitor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                        throw null;
                    }
                    // The button text follows the monitor's checking flag: a busy label while a
                    // check runs, otherwise the label that offers a check.
                    filter.setText(activity.favoriteMonitor.checking ? "正在检查…" : "检查更新");
                }
                HomeScreen header = activity.header;
                // The rest of mode 10 applies only to the catalog home category on page 1, with no
                // series open and a header present.
                if (!Intrinsics.areEqual(activity.currentCategory, "catalog") || activity.categoryId != MainActivity.CATEGORY_HOME || activity.pageIndex != 1 || activity.currentSeriesId != null || header == null) return Unit.INSTANCE;
                if (activity.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                // selectedTab is copied from state().tab when the list is rebuilt below, so equal
                // values mean there is nothing new to show.
                if (activity.library.state().tab == activity.selectedTab) return Unit.INSTANCE;
                TvTools tools = activity.tvTools;
                if (tools == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvTools");
                    throw null;
                }
                AlertDialog dialog = tools.activeDialog;
                View focus;
                Object tag;
                String tagText;
                // 仅当没有显示对话框且焦点在“继续观看”项上时直接重绘列表
                if ((dialog == null || !dialog.isShowing()) && (focus = activity.getCurrentFocus()) != null
                        && (tag = focus.getTag()) != null && (tagText = tag.toString()) != null
                        && StringsKt.startsWith(tagText, "resume:", false)) {
                    if (activity.library == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("library");
                        throw null;
                    }
                    // selectedTab changes only on this branch, so after the else branch the values
                    // still differ and a later run of mode 10 tries the rebuild again.
                    activity.selectedTab = activity.library.state().tab;
                    List<Shelf> entries = activity.buildEntries();
                    boolean hasFocus = header.hasFocus();
                    // The header's current position is read before render and passed back to it,
                    // together with its focus flag and column count.
                    Position position = header.currentPosition();
                    header.render(entries, position.focus, hasFocus, header.columns, position);
                } else {
                    TextView refresh = header.getRefresh();
                    if (activity.library == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("library");
                        throw null;
                    }
                    // Instead of rebuilding, only the refresh row's text changes to show the tab
                    // value; for example 3 gives 收藏更新 3 部 · 按确认查看. Clicking it then runs
                    // ActivityClickListener in mode 2.
                    refresh.setText("收藏更新 " + activity.library.state().tab + " 部 · 按确认查看");
                    header.getRefresh().setOnClickListener(new ActivityClickListener(activity, 2));
                }
                break;
            }
            case 11:
                // Modes 11 to 13 act only while the activity is started and the player category is
                // current; otherwise they do nothing.
                if (activity.started && Intrinsics.areEqual(activity.currentCategory, "player")) activity.setPlaybackActive(true);
                return Unit.INSTANCE;
            case 12:
                if (activity.started && Intrinsics.areEqual(activity.currentCategory, "player")) activity.setPlaybackActive(false);
                return Unit.INSTANCE;
            case 13:
                if (activity.started && Intrinsics.areEqual(activity.currentCategory, "player")) activity.closePlayer(false);
                return Unit.INSTANCE;
            case 14: {
                MainActivity activity = this.activity;
                activity.togglePlayback();
                break;
            }
            case 15: {
                MainActivity activity = this.activity;
                // Previous episode: this runs only when currentEpisode is above 0 and starts from
                // position 0L, so at episode 0 the action does nothing.
                if (activity.currentEpisode > 0) MainActivity.startPlayback(activity, activity.currentEpisode - 1, 0L, false, 14);
                return Unit.INSTANCE;
            }
            case 16: {
                MainActivity activity = this.activity;
                Detail playlist = activity.playlist;
                // With no playlist lastIndex is 0, so no next episode can start; otherwise it is
                // episodes.size() minus 1. For example, 5 episodes give 4, so episode 4 cannot
                // advance, and an empty list gives -1, which blocks every episode.
                int lastIndex = playlist == null ? 0 : CollectionsKt.getLastIndex(playlist.episodes);
                if (activity.currentEpisode < lastIndex) MainActivity.startPlayback(activity, activity.currentEpisode + 1, 0L, false, 14);
                return Unit.INSTANCE;
            }
            case 17: {
                MainActivity activity = this.activity;
                // Shows a static license dialog with one close button; its null listener means the
                // button only dismisses the dialog.
                new AlertDialog.Builder(activity).setTitle("开源许可").setMessage("本原生版以 GPL-3.0 发布。\n内容协议与加密处理移植自 drpys（22261ad）。\nAndroidX Media3 / OkHttp：Apache-2.0\nKotlin：Apache-2.0\nBouncy Castle：MIT\n完整源码和许可证见 GitHub：example-user/sample-tv，codex/kotlin-standalone 分支。").setPositiveButton("关闭", null).show();
                break;
            }
            case 18: {
                MainActivity activity = this.activity;
                MainActivity.renderScreen(activity, true, 6);
                break;
            }
            case 19: {
                MainActivity activity = this.activity;
                // Restarts the current episode from the resume position with the current fullscreen state.
                MainActivity.startPlayback(activity, activity.currentEpisode, activity.resumePositionMs, activity.isFullscreen, 8);
                break;
            }
            case 20: {
                MainActivity activity = this.activity;
                if (activity.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                // Same restart as mode 19, with the library's max height first capped at 720.
                activity.library.setMaxHeight(720);
                MainActivity.startPlayback(activity, activity.currentEpisode, activity.resumePositionMs, activity.isFullscreen, 8);
                break;
            }
            case 21: {
                MainActivity activity = this.activity;
                activity.closePlayer(true);
                break;
            }
            case 22: {
                MainActivity activity = this.activity;
                // Auto retry is stopped before the status text is set; playbackText must already
                // be assigned or the lateinit check throws.
                activity.stopAutoRetry();
                TextView view = activity.playbackText;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playbackText");
                    throw null;
                }
                view.setText("自动重试已停止，观看位置已保留。");
                break;
            }
            case 23: {
                MainActivity activity = this.activity;
                activity.resetState();
                // resetState runs before the redraw, and this render passes false as its first
                // argument, unlike most renderScreen calls here.
                MainActivity.renderScreen(activity, false, 7);
                break;
            }
            case 24: {
                MainActivity activity = this.activity;
                // Modes 24 and 25 move pageIndex by one without any bounds check and keep
                // focusTag; the first render flag is true only when nothing is playing. Modes 26
                // and 27 are the guarded versions.
                activity.pageIndex--;
                MainActivity.renderScreen(activity, !activity.isPlaying(), 6);
                break;
            }
            case 25: {
                MainActivity activity = this.activity;
                activity.pageIndex++;
                MainActivity.renderScreen(activity, !activity.isPlaying(), 6);
                break;
            }
            case 26: {
                MainActivity activity = this.activity;
                // Never goes below page 1: page 2 becomes 1, while page 1 stays unchanged and
                // nothing is redrawn.
                if (activity.pageIndex > 1) { activity.pageIndex--; activity.focusTag = ""; MainActivity.renderScreen(activity, !activity.isPlaying(), 6); }
                return Unit.INSTANCE;
            }
            case 27: {
                MainActivity activity = this.activity;
                // Advances only while hasNextPage is set, so this path cannot move past the last
                // page the activity knows about.
                if (activity.hasNextPage) { activity.pageIndex++; activity.focusTag = ""; MainActivity.renderScreen(activity, !activity.isPlaying(), 6); }
                return Unit.INSTANCE;
            }
            case 28: {
                MainActivity activity = this.activity;
                // Unlike mode 5, this also clears currentSeriesId and currentRequest before doing
                // the same page 2 render.
                activity.currentSeriesId = null;
                activity.currentRequest = null;
                activity.pageIndex = 2;
                activity.focusTag = "";
                MainActivity.renderScreen(activity, true, 6);
                break;
            }
            default: {
                MainActivity activity = this.activity;
                // Any mode outside 0 to 28 ends up here and releases the activity's resources.
                activity.releaseResources();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
