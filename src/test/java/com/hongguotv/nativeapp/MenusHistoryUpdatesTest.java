package com.hongguotv.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import app.catalog.FavoriteUpdate;
import app.catalog.LibraryState;
import app.catalog.Series;
import app.player.CallbackTask;
import app.player.FavoriteMonitor;
import app.player.Library;
import app.player.MainActionHandler;
import app.player.MainActionTask;
import app.player.PlaybackSettingsHandler;
import app.player.SettingsChoiceListener;
import kotlin.jvm.internal.Ref;

// Player menus, item menus / history / hidden items, favorite update checks.
@RunWith(RobolectricTestRunner.class)
public class MenusHistoryUpdatesTest {
    /** Picks an entry of the dialog on top, as OK on that row would. */
    private static void pick(TvDriver tv, String text) {
        Dialog dialog = TvDriver.topDialog();
        ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        if (list != null && list.getAdapter() != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                // Matches the whole text, where chooseInDialog in the settings tests matches a
                // prefix.
                if (text.equals(String.valueOf(list.getAdapter().getItem(i)))) {
                    // getView builds a fresh row, so the click works for items not laid out yet.
                    // The id passed is the position.
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    tv.settle();
                    return;
                }
            }
        }
        View row = dialog == null ? null : TvDriver.find(dialog.getWindow().getDecorView(), text);
        if (row == null) fail("no \"" + text + "\" in\n" + tv.screen());
        row.performClick();
        tv.settle();
    }

    private static void dialogButton(TvDriver tv, int which) {
        ((AlertDialog) TvDriver.topDialog()).getButton(which).performClick();
        tv.settle();
    }

    private static Series series(TvDriver tv, String id) {
        // Prefers the instance in the shown list, because some checks compare series by identity.
        for (Object item : tv.activity.episodeList) if (((Series) item).id.equals(id)) return (Series) item;
        return tv.activity.library.findSeries(id);
    }

    /** The item menu of a series, as MENU on its tile opens it, and one of its entries. */
    private static void itemMenu(TvDriver tv, String id, String entry) {
        tv.activity.showItemMenu(series(tv, id), tv.activity.getCurrentFocus());
        tv.settle();
        pick(tv, entry);
    }

    private static TvDriver startPlaying() throws Exception {
        TvDriver tv = TvDriver.start();
        // Waits for d101's title so the OK presses act on the loaded home page.
        tv.settleUntil(() -> tv.shows(tv.server.title("d101")), 200);
        tv.press("OK");
        tv.press("OK");
        tv.settleUntil(() -> tv.activity.isPlaying() && tv.activity.controlsVisible, 200);
        assertTrue(tv.screen(), tv.activity.isPlaying());
        return tv;
    }

    private static void moreMenu(TvDriver tv, String entry) {
        tv.activity.showControls(false);
        TvDriver.find(tv.activity.controls, "更多").performClick();
        tv.settle();
        pick(tv, entry);
    }

    @Test
    public void playerMenusChangeSpeedQualityFrameTimerAndEpisode() throws Exception {
        try (TvDriver tv = startPlaying()) {
            // This key path goes through the playing controls to a list offering 1.25x.
            for (String key : "DOWN RIGHT RIGHT RIGHT OK DOWN OK".split(" ")) tv.press(key);
            pick(tv, "1.25x");
            assertEquals(1.25f, tv.activity.library.speed(), 0f);
            // Both the stored setting and the running player take the new speed.
            assertEquals(1.25f, tv.activity.player.getPlaybackParameters().speed, 0f);
            assertTrue(tv.screen(), tv.shows("倍速 1.25x"));

            // The 720P retry caps its restart only: the menu reads what the HUD plays, a picked
            // quality is played, and the next episode plays the setting again.
            new MainActionTask(tv.activity, 20).invoke();
            tv.settleUntil(() -> tv.activity.isPlaying(), 200);
            assertTrue(tv.screen(), tv.shows("清晰度 720P"));
            moreMenu(tv, "清晰度 720P");
            pick(tv, "1080P");
            tv.settleUntil(() -> tv.activity.isPlaying(), 200);
            assertTrue(tv.screen(), tv.shows("清晰度 1080P"));
            new MainActionTask(tv.activity, 20).invoke();
            tv.settle();
            new MainActionTask(tv.activity, 16).invoke();
            tv.settleUntil(() -> tv.activity.isPlaying(), 200);
            assertTrue(tv.screen(), tv.shows("清晰度 1080P"));

            int episode = tv.activity.currentEpisode;
            moreMenu(tv, "清晰度 1080P");
            pick(tv, "720P");
            tv.settleUntil(() -> tv.activity.isPlaying() && tv.activity.controlsVisible, 200);
            assertEquals(720, tv.activity.library.quality());
            // A quality change replays the same episode.
            assertEquals(episode, tv.activity.currentEpisode);
            assertTrue(tv.screen(), tv.shows("清晰度 720P"));

            moreMenu(tv, "画面 适应屏幕");
            pick(tv, "裁切铺满");
            // 4 is AspectRatioFrameLayout.RESIZE_MODE_ZOOM.
            assertEquals(4, tv.activity.playerView.getResizeMode());

            // "再播完 3 集": this episode and two more, then it stops at the third end.
            int first = tv.activity.currentEpisode;
            moreMenu(tv, "定时停止 · 关闭");
            pick(tv, "再播完 3 集");
            // The loop runs at most 20 steps, so a player that never stops ends it instead of
            // hanging.
            for (int i = 0; i < 20 && tv.activity.isPlaying(); i++) tv.advance(20_000);
            // Three episodes were played, the current one plus two, so the index moved by 2.
            assertEquals(first + 2, tv.activity.currentEpisode);
            assertFalse(tv.activity.isPlaying());
            assertTrue(tv.screen(), tv.shows("定时停止已到，已暂停播放"));
            assertTrue(tv.activity.library.findRecord("d101").finished);

            // The picker's 跳集 lands on its own grid: the page with episode 28, focused; OK plays it.
            TvDriver.find(tv.activity.controls, "选集").performClick();
            tv.settle();
            pick(tv, "跳集");
            for (String key : "2 8 OK".split(" ")) tv.press(key);
            // "▶" marks the focused tile in the screen text.
            assertTrue(tv.screen(), tv.shows("第 2 / 2 页") && tv.screen().contains("▶ 28"));
            tv.press("OK");
            tv.settleUntil(() -> tv.activity.isPlaying(), 200);
            // Episode 28 is index 27, because currentEpisode counts from zero.
            assertEquals(27, tv.activity.currentEpisode);
        }
    }

    @Test
    public void sleepTimerOptionsAndTheirBounds() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity activity = tv.activity;
            TextView label = new TextView(activity);
            PlaybackSettingsHandler timer = new PlaybackSettingsHandler(activity, label, 0);
            timer.invoke(4);
            assertEquals("定时 剩余 90 分钟", label.getText().toString());
            // This is one millisecond before the 90-minute deadline, and the remaining time rounds
            // up to one minute.
            tv.advance(90 * 60_000L - 1);
            // The last minute still reads one minute; at the deadline it waits for the episode's end.
            assertEquals("剩余 1 分钟", activity.sleepTimer.statusText());
            tv.advance(1);
            assertEquals("本集播完后", activity.sleepTimer.statusText());
            timer.invoke(7);
            // Choosing an episode count clears the deadline.
            assertNull(activity.sleepTimer.deadlineMs);
            assertEquals("定时 再播 5 集后", label.getText().toString());
            timer.invoke(5);
            assertEquals(1, activity.sleepTimer.remainingEpisodes);
            timer.invoke(0);
            assertFalse(activity.sleepTimer.isActive());
            assertEquals("定时 关闭", label.getText().toString());
            try {
                // The options run from 0 to 7. An index past them throws and leaves the timer off.
                timer.invoke(8);
                fail("only eight options");
            } catch (IndexOutOfBoundsException expected) {
                assertFalse(activity.sleepTimer.isActive());
            }
            // Once the label carries this tag, the call leaves its text as it was.
            label.setTag("playback-settings");
            timer.invoke(1);
            assertEquals("定时 关闭", label.getText().toString());
        }
    }

    @Test
    public void unknownSpeedFallsBackToOne() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            TextView label = new TextView(tv.activity);
            // 3.0 is not among the speeds offered, so picking it stores 1.0 instead.
            SettingsChoiceListener speeds = new SettingsChoiceListener(tv.activity, List.of(3.0f, 1.5f), false, label);
            AlertDialog dialog = new AlertDialog.Builder(tv.activity).create();
            speeds.onClick(dialog, 1);
            assertEquals(1.5f, tv.activity.library.speed(), 0f);
            assertEquals("默认倍速  ·  1.5", label.getText().toString());
            speeds.onClick(dialog, 0);
            assertEquals(1.0f, tv.activity.library.speed(), 0f);
            // 1.0 shows as "1" and 1.5 as "1.5".
            assertEquals("默认倍速  ·  1", label.getText().toString());
        }
    }

    @Test
    public void itemMenusHistoryAndRecordManagement() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            tv.settleUntil(() -> tv.shows(tv.server.title("d101")), 200);
            Library library = tv.activity.library;
            // Two steps right from d101 land on d103, which is favorited here and is still a
            // favorite after the history is cleared.
            tv.press("RIGHT");
            tv.press("RIGHT");
            tv.press("MENU");
            pick(tv, "收藏");
            assertEquals("已收藏", ShadowToast.getTextOfLatestToast());
            assertTrue(tv.screen(), tv.screen().contains("▶ " + tv.server.title("d103")));  // focus stays on its card
            itemMenu(tv, "d102", "加入稍后看");
            assertEquals("已加入稍后看", ShadowToast.getTextOfLatestToast());
            itemMenu(tv, "d104", "不感兴趣（隐藏）");
            assertEquals("已隐藏热门推荐，可在设置中恢复", ShadowToast.getTextOfLatestToast());
            // The hidden series leaves the home screen at once.
            assertFalse(tv.screen(), tv.shows(tv.server.title("d104")));
            assertTrue(tv.screen(), tv.shows("稍后看"));

            // History: 23 records, so the manage dialog has two pages.
            for (int i = 1; i <= 23; i++) {
                Series s = new Series("x" + i, "记录" + i, "", "", "", "共 5 集");
                library.saveProgress(s, "x" + i + "-e01", 0, 1000, 5000, false);
            }
            tv.activity.switchTab(MainActivity.CATEGORY_HISTORY);
            tv.settle();
            itemMenu(tv, "x23", "更多记录操作");
            pick(tv, "标为已看完");
            assertTrue(library.isWatched("x23"));
            itemMenu(tv, "x23", "更多记录操作");
            pick(tv, "删除观看记录");
            // Deleting a record asks for confirmation first.
            dialogButton(tv, DialogInterface.BUTTON_POSITIVE);
            assertNull(library.findRecord("x23"));
            assertFalse(library.isWatched("x23"));

            new MainActionTask(tv.activity, 7).invoke();
            tv.settle();
            assertTrue(tv.screen(), tv.shows("第 1 / 2 页"));
            pick(tv, "下一页");
            // "记录1" is not on the first page, so the next page is opened first.
            pick(tv, "记录1");
            dialogButton(tv, DialogInterface.BUTTON_POSITIVE);
            assertNull(library.findRecord("x1"));
            // 23 records minus x23 and x1 leave 21.
            assertEquals(21, library.state().progress.size());

            new MainActionTask(tv.activity, 7).invoke();
            tv.settle();
            // Clearing everything also asks for confirmation, and favorites survive it.
            dialogButton(tv, DialogInterface.BUTTON_NEUTRAL);
            dialogButton(tv, DialogInterface.BUTTON_POSITIVE);
            assertTrue(library.state().progress.isEmpty());
            assertTrue(library.state().watchedIds.isEmpty());
            assertTrue(library.isFavorite("d103"));
            assertTrue(tv.screen(), tv.shows("还没有观看记录"));
        }
    }

    @Test
    public void laterAndHiddenCapsAndWhichChangesReloadTheList() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            tv.settleUntil(() -> tv.shows(tv.server.title("d101")), 200);
            MainActivity activity = tv.activity;
            LibraryState state = activity.library.state();
            activity.favoriteMonitor.stop();
            Series d101 = series(tv, "d101");
            LinkedHashSet<String> hidden = new LinkedHashSet<>();
            ArrayList<Series> later = new ArrayList<>();
            for (int i = 0; i < 500; i++) hidden.add("h" + i);
            for (int i = 0; i < 100; i++) later.add(new Series("l" + i, "稍后" + i, "", "", "", ""));
            state.hiddenIds = hidden;
            state.laterSeries = later;
            new MainActionHandler(activity, d101, null, 0).invoke(4);
            assertEquals(500, state.hiddenIds.size());
            // Hidden ids are capped at 500, so adding d101 drops the oldest id, h0.
            assertTrue(state.hiddenIds.contains("d101") && state.hiddenIds.contains("h1") && !state.hiddenIds.contains("h0"));
            new MainActionHandler(activity, d101, null, 0).invoke(2);
            assertEquals(100, state.laterSeries.size());
            // A new later series goes to the front, and the last one, l99, is pushed out at the
            // cap of 100.
            assertSame(d101, state.laterSeries.get(0));
            assertTrue(state.laterIds.contains("d101") && !state.laterIds.contains("l99") && state.laterIds.size() == 100);

            // Un-later in the later list drops the tile; in the hot list nothing is re-rendered.
            activity.openSeries("later");
            tv.settle();
            new MainActionHandler(activity, d101, null, 0).invoke(2);
            assertFalse(activity.episodeList.contains(d101));
            activity.library.restoreHidden();
            activity.openSeries("hot");
            tv.settle();
            List shown = activity.episodeList;
            Series d102 = series(tv, "d102");
            new MainActionHandler(activity, d102, null, 0).invoke(2);
            new MainActionHandler(activity, d102, null, 0).invoke(1);
            new MainActionHandler(activity, d102, null, 0).invoke(1);
            // The list object is the same one, so toggling later and favorite in the hot list did
            // not reload it.
            assertSame(shown, activity.episodeList);

            // Unfavoriting reloads the favorites and the updates list.
            new MainActionHandler(activity, d102, null, 0).invoke(1);
            activity.library.recordWatch("d102", 8, 1L, true);
            activity.library.recordWatch("d102", 10, 2L, false);
            activity.openSeries("updates");
            tv.settle();
            assertTrue(activity.episodeList.contains(d102));
            // Unfavoriting from the updates list drops the tile without leaving that list.
            new MainActionHandler(activity, d102, null, 0).invoke(1);
            assertFalse(activity.episodeList.contains(d102));
            activity.switchTab(MainActivity.CATEGORY_FAVORITES);
            new MainActionHandler(activity, d101, null, 0).invoke(1);
            tv.settle();
            assertTrue(activity.episodeList.contains(d101));
            new MainActionHandler(activity, d101, null, 0).invoke(1);
            // Unfavoriting d101 again leaves the favorites list empty.
            assertTrue(activity.episodeList.isEmpty());
        }
    }

    @Test
    public void favoriteCheckFindsNewEpisodesAndGoesOnPastAFailure() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            tv.settleUntil(() -> tv.shows(tv.server.title("d101")), 200);
            MainActivity activity = tv.activity;
            FavoriteMonitor monitor = activity.favoriteMonitor;
            for (String id : new String[]{"d101", "d102", "d103"}) itemMenu(tv, id, "收藏");
            // Each new favorite asks for a check; one that came during a round is checked next time.
            tv.settleUntil(() -> !monitor.checking, 300);
            monitor.refresh(false);
            tv.settleUntil(() -> !monitor.checking, 300);
            assertEquals(0, activity.library.state().tab);
            // 11 episodes against the 8 the card still lists gives 11 − 8 = 3 new ones, shown on
            // the card and by unseenCount.
            tv.server.setEpisodeCount("d102", 11);
            // The failing d103 produces the "1 部检查失败" part of the label.
            tv.server.failSeries("d103", true);
            activity.switchTab(MainActivity.CATEGORY_FAVORITES);
            tv.settle();
            activity.filterButton.performClick();
            // This text shows while a round runs, and the button returns to "检查更新" when the round
            // ends.
            assertEquals("正在检查…", activity.filterButton.getText().toString());
            tv.settleUntil(() -> !monitor.checking, 300);
            assertEquals("检查更新", activity.filterButton.getText().toString());
            assertEquals("收藏更新 1 部 · 1 部检查失败", activity.favoriteCountLabel.getText().toString());
            // The card's title line carries the update, its second line the status other lists show.
            assertTrue(tv.screen(), tv.screen().matches("(?s).*" + tv.server.title("d102") + " · 更新 3 集\n\\s+共 8 集\n.*"));
            assertEquals(3, activity.library.favoriteUpdate("d102").unseenCount());
            assertEquals(30, activity.library.favoriteUpdate("d101").total);

            activity.switchTab(MainActivity.CATEGORY_HOME);
            tv.settle();
            assertTrue(tv.screen(), tv.shows("收藏更新 1 部 · 按确认查看"));
            activity.openSeries("updates");
            tv.settle();
            assertEquals(List.of(series(tv, "d102")), activity.episodeList);
            // Opened from there, its updates are seen: the favorites page says so.
            MainActivity.openSeries(activity, series(tv, "d102"), false, 0);
            tv.settle();
            tv.press("BACK");
            activity.switchTab(MainActivity.CATEGORY_FAVORITES);
            tv.settle();
            assertEquals("收藏暂无更新 · 1 部检查失败", activity.favoriteCountLabel.getText().toString());
        }
    }

    @Test
    public void staleResultsAreDroppedAndThreeFailuresInARowEndTheRound() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            tv.settleUntil(() -> tv.shows(tv.server.title("d101")), 200);
            Library library = tv.activity.library;
            FavoriteMonitor monitor = tv.activity.favoriteMonitor;
            for (String id : new String[]{"d101", "d102", "d103", "d104"}) library.toggleFavorite(series(tv, id));

            // A result of an older round changes nothing and does not go on; a current one counts.
            Ref.IntRef done = new Ref.IntRef(), inARow = new Ref.IntRef(), failed = new Ref.IntRef();
            // Preset to 2 to show that a stale result leaves the streak alone and a current result
            // resets it.
            inARow.element = 2;
            ArrayList pending = new ArrayList(List.of(series(tv, "d101")));
            // requestId − 1 is a round older than the monitor's current one.
            new CallbackTask(monitor.requestId - 1, monitor, 42, done, series(tv, "d101"), 5L, inARow, failed, pending, null).run();
            assertNull(library.favoriteUpdate("d101"));
            assertEquals(0, done.element);
            assertEquals(2, inARow.element);
            new CallbackTask(monitor.requestId, monitor, 42, done, series(tv, "d101"), 5L, inARow, failed, pending, null).run();
            assertEquals(new FavoriteUpdate(42, 42, 5L), library.favoriteUpdate("d101"));
            assertEquals(1, done.element);
            assertEquals(0, inARow.element);

            // Favorites are checked newest first: d104 d103 d102 d101. Two failures apart go on.
            tv.server.failSeries("d104", true);
            tv.server.failSeries("d102", true);
            monitor.refresh(true);
            tv.settleUntil(() -> !monitor.checking, 300);
            assertEquals(2, monitor.lastFailed);
            assertFalse(monitor.lastAborted);
            // d101, checked last, was still requested.
            assertTrue(tv.server.requestCount("/api/series/d101") > 0);

            // Now d104, d103 and d102 fail in a row, so the round stops before d101. Requests were
            // cleared first, so a count of zero proves d101 was never asked for.
            tv.server.failSeries("d103", true);
            tv.server.clearRequests();
            monitor.refresh(true);
            tv.settleUntil(() -> !monitor.checking, 300);
            assertTrue(monitor.lastAborted);
            assertEquals(0, tv.server.requestCount("/api/series/d101"));
            assertEquals("收藏暂无更新 · 网络异常，稍后重试", monitor.summary);
            // (5, 8, 0) gives 0 unseen, not a negative count.
            assertEquals(0, new FavoriteUpdate(5, 8, 0L).unseenCount());
        }
    }
}
