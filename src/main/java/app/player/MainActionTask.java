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

/**
 * One action object whose behaviour is chosen by mode. Any mode without its own case falls to the
 * default, which releases the activity's resources.
 */
public final class MainActionTask implements Function0 {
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
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.addSectionHeader(d.createPage(null), "正在读取本机记录…");
                d.loadData();
                break;
            }
            case 1: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.openSeries("resume");
                break;
            }
            case 2: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.openSeries("updates");
                break;
            }
            case 3: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.openSeries("later");
                break;
            }
            case 4: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.openSeries("hot");
                break;
            }
            case 5: {
                MainActivity d = activity;
                d.pageIndex = 2;
                d.focusTag = "";
                // Clears the focus tag before re-rendering page 2, so no earlier focus target is
                // carried over.
                MainActivity.renderScreen(d, true, 6);
                break;
            }
            case 6: {
                MainActivity d = activity;
                // The episode page never goes below 0; at page 0 nothing is redrawn.
                if (d.episodePage > 0) { d.episodePage--; d.showDetail(true); }
                return Unit.INSTANCE;
            }
            case 7: {
                MainActivity d = activity;
                if (d.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                LibraryState state = d.library.state();
                List<WatchRecord> records = state.progress;
                TvTools tools = d.tvTools;
                if (tools == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvTools");
                    throw null;
                }
                // Titles are added in record order, so an index chosen in the dialog maps back to
                // the same record in records.
                List<String> titles = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(records, 10));
                Iterator<WatchRecord> it = records.iterator();
                while (it.hasNext()) titles.add(it.next().series.title);
                tools.showChoiceDialog("选择要管理的观看记录", titles, d.genreText, new RecordDeleteAction(d, records, 1), "清空记录", new ClearHistoryAction(d, 0));
                break;
            }
            case 8: {
                MainActivity d = activity;
                d.pageIndex = 1;
                d.focusTag = "";
                MainActivity.renderScreen(d, true, 6);
                break;
            }
            case 9: {
                MainActivity d = activity;
                if (d.favoriteMonitor == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                    throw null;
                }
                d.favoriteMonitor.refresh(true);
                break;
            }
            case 10: {
                MainActivity d = activity;
                // This refresh runs only while the catalog category is shown and the library has
                // data; otherwise nothing changes.
                if (!Intrinsics.areEqual(d.currentCategory, "catalog")) return Unit.INSTANCE;
                if (d.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                if (!d.library.hasData()) return Unit.INSTANCE;
                Iterator<Map.Entry<String, TextView>> it = d.episodeCache.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry<String, TextView> entry = it.next();
                    TextView text = entry.getValue();
                    if (d.library == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("library");
                        throw null;
                    }
                    String title = d.library.titleOf(entry.getKey());
                    // The text is set only when it differs, so unchanged labels are left alone.
                    if (!Intrinsics.areEqual(text.getText().toString(), title)) text.setText(title);
                }
                TextView label = d.favoriteCountLabel;
                if (label != null) {
                    if (d.favoriteMonitor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                        throw null;
                    }
                    label.setText(d.favoriteMonitor.summary);
                }
                TextView filter = d.filterButton;
                if (filter != null) {
                    if (d.favoriteMonitor == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("favoriteMonitor");
                        throw null;
                    }
                    filter.setText(d.favoriteMonitor.checking ? "正在检查…" : "检查更新");
                }
                HomeScreen header = d.header;
                // The list itself is touched only on catalog category 0, page 1, with no series
                // open and a header present.
                if (!Intrinsics.areEqual(d.currentCategory, "catalog") || d.categoryId != 0 || d.pageIndex != 1 || d.currentSeriesId != null || header == null) return Unit.INSTANCE;
                if (d.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                // Also stops when the library's tab value equals the one last shown, so repeated
                // calls with no change do nothing.
                if (d.library.state().tab == d.selectedTab) return Unit.INSTANCE;
                TvTools tt = d.tvTools;
                if (tt == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("tvTools");
                    throw null;
                }
                AlertDialog dialog = (AlertDialog) tt.activeDialog;
                View focus;
                Object tag;
                String tag_str;
                // 仅当没有显示对话框且焦点在“继续观看”项上时直接重绘列表
                if ((dialog == null || !dialog.isShowing()) && (focus = d.getCurrentFocus()) != null
                        && (tag = focus.getTag()) != null && (tag_str = tag.toString()) != null
                        && StringsKt.startsWith(tag_str, "resume:", false)) {
                    if (d.library == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("library");
                        throw null;
                    }
                    // Records the new tab value before rendering, so the next pass sees it as
                    // shown and returns early.
                    d.selectedTab = d.library.state().tab;
                    List<Shelf> entries = d.buildEntries();
                    int state = HomeScreen.DEFAULT_STATE;
                    boolean hasFocus = header.hasFocus();
                    // The current position is captured before rendering and passed back in, so
                    // focus and column placement are kept.
                    Position pos = header.currentPosition();
                    header.render(entries, pos.focus, hasFocus, header.columns, pos);
                } else {
                    // Otherwise the list is left as it is and only the refresh button shows the
                    // new value. For example, a tab of 3 gives "收藏更新 3 部 · 按确认查看".
                    TextView btn = header.getRefresh();
                    if (d.library == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("library");
                        throw null;
                    }
                    btn.setText("收藏更新 " + d.library.state().tab + " 部 · 按确认查看");
                    header.getRefresh().setOnClickListener(new ActivityClickListener(d, 2));
                }
                break;
            }
            case 11:
                // Modes 11 to 13 act only when favorites are enabled and the player category is
                // current; otherwise they do nothing.
                if (activity.favoritesEnabled && Intrinsics.areEqual(activity.currentCategory, "player")) activity.setPlaybackActive(true);
                return Unit.INSTANCE;
            case 12:
                if (activity.favoritesEnabled && Intrinsics.areEqual(activity.currentCategory, "player")) activity.setPlaybackActive(false);
                return Unit.INSTANCE;
            case 13:
                if (activity.favoritesEnabled && Intrinsics.areEqual(activity.currentCategory, "player")) activity.closePlayer(false);
                return Unit.INSTANCE;
            case 14: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.togglePlayback();
                break;
            }
            case 15: {
                MainActivity d = activity;
                // Goes to the previous episode only when not on index 0, starting it at position
                // 0.
                if (d.currentEpisode > 0) MainActivity.startPlayback(d, d.currentEpisode - 1, 0L, false, 14);
                return Unit.INSTANCE;
            }
            case 16: {
                MainActivity d = activity;
                Detail playlist = d.playlist;
                // With no playlist the bound is 0, so the next-episode step never starts playback.
                int lastIndex = playlist == null ? 0 : CollectionsKt.getLastIndex(playlist.episodes);
                if (d.currentEpisode < lastIndex) MainActivity.startPlayback(d, d.currentEpisode + 1, 0L, false, 14);
                return Unit.INSTANCE;
            }
            case 17: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                new AlertDialog.Builder(d).setTitle("开源许可").setMessage("本原生版以 GPL-3.0 发布。\n内容协议与加密处理移植自 drpys（22261ad）。\nAndroidX Media3 / OkHttp：Apache-2.0\nKotlin：Apache-2.0\nBouncy Castle：MIT\n完整源码和许可证见 GitHub：example-user/sample-tv，codex/kotlin-standalone 分支。").setPositiveButton("关闭", null).show();
                break;
            }
            case 18: {
                MainActivity d = activity;
                MainActivity.renderScreen(d, true, 6);
                break;
            }
            case 19: {
                MainActivity d = activity;
                // Restarts the current episode from durationMs with the current fullscreen state.
                MainActivity.startPlayback(d, d.currentEpisode, d.durationMs, d.isFullscreen, 8);
                break;
            }
            case 20: {
                MainActivity d = activity;
                if (d.library == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("library");
                    throw null;
                }
                // Sets the height cap to 720 before restarting at the same position, so the
                // restart runs with that cap.
                d.library.setMaxHeight(720);
                MainActivity.startPlayback(d, d.currentEpisode, d.durationMs, d.isFullscreen, 8);
                break;
            }
            case 21: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.closePlayer(true);
                break;
            }
            case 22: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.stopAutoRetry();
                TextView view = d.playbackText;
                if (view == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("playbackText");
                    throw null;
                }
                view.setText("自动重试已停止，观看位置已保留。");
                break;
            }
            case 23: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.resetState();
                MainActivity.renderScreen(d, false, 7);
                break;
            }
            case 24: {
                MainActivity d = activity;
                // Modes 24 and 25 change pageIndex with no bounds check. Modes 26 and 27 are the
                // guarded forms: they stay above 1 and move forward only when hasNextPage.
                d.pageIndex--;
                MainActivity.renderScreen(d, !d.isPlaying(), 6);
                break;
            }
            case 25: {
                MainActivity d = activity;
                d.pageIndex++;
                MainActivity.renderScreen(d, !d.isPlaying(), 6);
                break;
            }
            case 26: {
                MainActivity d = activity;
                if (d.pageIndex > 1) { d.pageIndex--; d.focusTag = ""; MainActivity.renderScreen(d, !d.isPlaying(), 6); }
                return Unit.INSTANCE;
            }
            case 27: {
                MainActivity d = activity;
                if (d.hasNextPage) { d.pageIndex++; d.focusTag = ""; MainActivity.renderScreen(d, !d.isPlaying(), 6); }
                return Unit.INSTANCE;
            }
            case 28: {
                MainActivity d = activity;
                // Clears the open series and request so neither is carried into the page-2 render.
                d.currentSeriesId = null;
                d.currentRequest = null;
                d.pageIndex = 2;
                d.focusTag = "";
                MainActivity.renderScreen(d, true, 6);
                break;
            }
            default: {
                MainActivity d = activity;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                d.releaseResources();
                break;
            }
        }
        return Unit.INSTANCE;
    }
}
