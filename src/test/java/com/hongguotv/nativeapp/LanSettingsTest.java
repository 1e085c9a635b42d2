package com.hongguotv.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import app.catalog.BackupSettings;
import app.catalog.FrameMode;
import app.catalog.LibrarySnapshot;
import app.catalog.PersistenceQueue;
import app.catalog.QrSession;
import app.catalog.RecentSearch;
import app.catalog.RestoreSession;
import app.catalog.SearchType;
import app.catalog.Series;
import app.catalog.TvTools;
import app.catalog.WatchRecord;
import app.player.DeferredUiTask;
import app.player.DialogTaskAction;
import app.player.FavoriteMergeConfirmListener;
import app.player.Library;
import app.player.LibraryMergeAction;
import app.player.MainActionHandler;
import app.player.PlayerEventHandler;
import kotlin.Unit;

// Phone input, backup/restore (both LAN sessions, reached with real HTTP) and settings.
@RunWith(RobolectricTestRunner.class)
public class LanSettingsTest {

    // ---- Phone input ----

    @Test
    public void phoneInputRunsTheSearchForAPostedTitle() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            String url = openSession(tv, "手机输入搜索", QrSession.class);
            assertShows(tv, url);
            assertTrue(http("GET", url, null, null).contains("name=\"title\""));
            // An empty title is refused on the page; the dialog stays.
            assertTrue(http("POST", url, "application/x-www-form-urlencoded", "title=++").startsWith("400"));
            tv.settle();
            assertTrue(tv.shows("手机输入"));
            String title = tv.server.title("d105");
            // URLEncoder turns the padding spaces into "+"; the search below expects the title
            // with them trimmed off.
            String form = "title=" + java.net.URLEncoder.encode(" " + title + " ", "UTF-8");
            assertTrue(http("POST", url, "application/x-www-form-urlencoded", form).startsWith("200"));
            tv.settle();
            // The dialog and its session are gone and the TV searched the trimmed title.
            assertEquals(null, tv.activity.tvTools.activeSession);
            assertEquals(1, tv.activity.categoryId);
            assertEquals(title, tv.activity.keyword);
            assertEquals(title, tv.activity.library.state().searches.get(0).query);
        }
    }

    @Test
    public void phoneInputDropsStaleTitlesAndExpiresOnlyWhenNothingStoppedIt() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            String url = openSession(tv, "手机输入搜索", QrSession.class);
            // The title arrives, but another dialog replaces the input before the TV takes it.
            assertTrue(http("POST", url, "text/plain", "神医").startsWith("200"));
            tv.activity.tvTools.showMessage("提示", "别的对话框", null);
            tv.settle();
            // Still 5, the settings tab openSession switched to, so the dropped title started no
            // search.
            assertEquals(5, tv.activity.categoryId);
            assertTrue(tv.activity.library.state().searches.isEmpty());

            // Expiry, with the dialog's own handlers on a short-lived session.
            TvTools tools = tv.activity.tvTools;
            LinearLayout container = new LinearLayout(tv.activity);
            AlertDialog dialog = new AlertDialog.Builder(tv.activity).setView(container).create();
            tools.show(dialog, null);
            // A 200 ms lifetime, so the expiry text shows well inside the wait below.
            QrSession session = new QrSession("", new MainActionHandler(tools, dialog, new PlayerEventHandler(tv.activity, 4), 2),
                    new DialogTaskAction(tools, dialog, container, 1), TimeUnit.MILLISECONDS.toNanos(200));
            tools.handler.post(new DeferredUiTask(tools, dialog, session, container, 1));
            tv.settleUntil(() -> tv.shows("二维码已过期，请关闭后重新打开。"), 2500);
            assertShows(tv, "二维码已过期，请关闭后重新打开。");
            // Expiry closes the session's listening socket, not only the dialog text.
            assertTrue(session.serverSocket.isClosed());

            // A closed session and one that delivered a title report no expiry.
            AtomicInteger expired = new AtomicInteger();
            kotlin.jvm.functions.Function0 onExpired = () -> { expired.incrementAndGet(); return Unit.INSTANCE; };
            new QrSession("", t -> Unit.INSTANCE, onExpired, TimeUnit.MILLISECONDS.toNanos(200)).close();
            QrSession answered = new QrSession("", t -> Unit.INSTANCE, onExpired, TimeUnit.MILLISECONDS.toNanos(1500));
            assertTrue(http("POST", answered.url, "text/plain", "战神").startsWith("200"));
            QrSession idle = new QrSession("", t -> Unit.INSTANCE, onExpired, TimeUnit.MILLISECONDS.toNanos(200));
            // 3300 ms is well past the longest lifetime here (1500 ms), so every session's timer
            // has run out.
            Thread.sleep(3300);
            // Only the idle session counts. The closed one and the answered one report nothing,
            // though the answered one's socket is closed as well.
            assertEquals(1, expired.get());
            assertTrue(idle.serverSocket.isClosed() && answered.serverSocket.isClosed());
        }
    }

    // ---- Backup and restore ----

    @Test
    public void backupDownloadsAndAnUploadMergesAfterTheTvConfirms() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            Library library = tv.activity.library;
            Series kept = series("d101", tv.server.title("d101"));
            library.toggleFavorite(kept);
            library.saveProgress(series("d102", tv.server.title("d102")), "e1", 3, 42_000, 90_000, false);
            String url = openSession(tv, "备份与恢复记录", RestoreSession.class);
            String backup = http("GET", url + "backup.json", null, null);
            assertTrue(backup, backup.startsWith("200") && backup.contains("\"d101\"") && backup.contains("\"d102\"")
                    && backup.contains("\"quality\":1080"));
            // Drops the "200 " status prefix that http() puts in front of the JSON body.
            backup = backup.substring(backup.indexOf('{'));

            // The second toggle removes the favorite and 720 replaces 1080, so the checks after
            // the merge pass only if the backup supplied both.
            library.toggleFavorite(kept);
            library.setQuality(720);
            // Malformed JSON gets 400 and opens no confirm dialog.
            assertTrue(http("POST", url, "multipart/form-data; boundary=xx", multipart("{not json")).startsWith("400"));
            tv.settle();
            assertFalse(tv.shows("恢复备份"));
            assertTrue(http("POST", url, "multipart/form-data; boundary=xx", multipart(backup)).startsWith("200"));
            tv.settleUntil(() -> tv.shows("合并恢复"), 300);
            // The backup holds one favorite (d101) and one record (d102).
            assertShows(tv, "收藏 1 部、观看记录 1 条");
            AlertDialog confirm = tv.activity.tvTools.activeDialog;
            ((CheckBox) TvDriver.find(confirm.getWindow().getDecorView(), "同时采用备份中的播放设置")).setChecked(true);
            confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            tv.settle();
            assertTrue(library.isFavorite("d101"));
            assertEquals(42_000, library.findRecord("d102").position);
            assertEquals(1080, library.quality());
            assertFalse(tv.activity.favoriteMonitor.stopped);  // checks go on after the merge
            assertShows(tv, "记录已合并恢复");
        }
    }

    @Test
    public void mergeKeepsTheNewerRecordCapsTheListsAndTakesSettingsOnlyWhenChecked() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            // Restores start from the settings page, which is what the merge redraws.
            tv.activity.switchTab(5);
            Library library = tv.activity.library;
            library.saveProgress(series("a", "A"), "a1", 1, 10, 100, false);
            library.saveProgress(series("b", "B"), "b1", 1, 20, 100, false);
            long bTime = library.findRecord("b").updatedAt;
            long aTime = library.findRecord("a").updatedAt;
            library.setQuality(480);
            List<Series> favorites = new ArrayList<>();
            List<WatchRecord> records = new ArrayList<>();
            List<RecentSearch> searches = new ArrayList<>();
            List<Series> later = new ArrayList<>();
            LinkedHashSet<String> hidden = new LinkedHashSet<>();
            // Each list goes past its cap: 600 favorites, 600 hidden ids, 252 distinct records, 30
            // searches and 150 later series. The caps checked below are 500, 200, 20, 100 and 500.
            for (int i = 0; i < 600; i++) {
                favorites.add(series("f" + i, "F" + i));
                hidden.add("h" + i);
                // Timestamps 1000 to 1249 are older than the local records, so these records only
                // fill the list.
                if (i < 250) records.add(new WatchRecord(series("r" + i, "R" + i), "x", 0, 1, 2, false, 1000 + i));
                if (i < 30) searches.add(new RecentSearch("q" + i, SearchType.DRAMA));
                if (i < 150) later.add(series("l" + i, "L" + i));
            }
            // The backup's "a" is newer than the local one, its "b" older.
            records.add(new WatchRecord(series("a", "A"), "a9", 9, 99, 100, true, aTime + 5000));
            records.add(new WatchRecord(series("b", "B"), "b9", 9, 99, 100, true, bTime - 5000));
            BackupSettings theirs = new BackupSettings(720, 1.5f, false, SearchType.COMIC, FrameMode.ZOOM);
            LibrarySnapshot backup = new LibrarySnapshot(favorites, records, new LinkedHashSet<>(List.of("a", "b")), searches,
                    theirs, later, hidden);
            LibraryMergeAction merge = new LibraryMergeAction(tv.activity, 0);
            CheckBox box = new CheckBox(tv.activity);
            // The box is unchecked, so the local quality 480 stays.
            new FavoriteMergeConfirmListener(merge, backup, box).onClick(null, 0);
            tv.settle();
            assertEquals(9, library.findRecord("a").episodeIndex);
            assertEquals(1, library.findRecord("b").episodeIndex);
            assertTrue(library.isWatched("a"));
            assertFalse(library.isWatched("b"));
            assertEquals(500, library.state().favorites.size());
            assertEquals(200, library.state().progress.size());
            assertEquals(20, library.state().searches.size());
            assertEquals(100, library.state().laterSeries.size());
            assertEquals(500, library.state().hiddenIds.size());
            assertEquals(480, library.quality());

            box.setChecked(true);
            new FavoriteMergeConfirmListener(merge, backup, box).onClick(null, 0);
            tv.settle();
            assertEquals(theirs, library.state().settings);
            // 400 ms outlasts the 250 ms batch window, so the settings have reached
            // SharedPreferences.
            Thread.sleep(400);
            Map<String, ?> saved = prefs();
            // Quality is stored as an int, and frame mode by its enum name.
            assertEquals(720, saved.get("quality"));
            assertEquals(FrameMode.ZOOM.name(), saved.get("frameMode"));
        }
    }

    // ---- Settings ----

    @Test
    public void settingsAreKeptAcrossARestartAndTheAboutEntriesOpen() throws Exception {
        // This is not in try-with-resources because its server passes to the second driver after
        // this activity is destroyed.
        TvDriver tv = TvDriver.start();
        // One hidden id makes the restore row read （1）, and （0） after restoring.
        tv.activity.library.state().hiddenIds = new LinkedHashSet<>(List.of("d101"));
        tv.activity.library.save("hidden");
        tv.activity.switchTab(5);
        tv.settle();
        choose(tv, "默认清晰度");
        chooseInDialog(tv, "720P");
        choose(tv, "默认倍速");
        chooseInDialog(tv, "1.5x");
        choose(tv, "画面模式");
        chooseInDialog(tv, FrameMode.ZOOM.label);
        // This row is a toggle. One OK flips it without a dialog, and the restarted page reads 关.
        choose(tv, "自动播放下一集");
        choose(tv, "默认内容");
        chooseInDialog(tv, SearchType.COMIC.label);
        choose(tv, "恢复已隐藏的热门推荐（1）");
        assertShows(tv, "已恢复全部热门推荐");
        // Ends the activity, so the second driver can only get the settings back from storage.
        tv.controller.pause().stop().destroy();

        try (TvDriver again = new TvDriver(tv.server)) {
            again.activity.switchTab(5);
            again.settle();
            String screen = again.screen();
            // Each row reads "label  ·  value", with two spaces on each side of the dot.
            assertTrue(screen, screen.contains("默认清晰度  ·  720P") && screen.contains("默认倍速  ·  1.5")
                    && screen.contains("画面模式  ·  " + FrameMode.ZOOM.label) && screen.contains("自动播放下一集  ·  关")
                    && screen.contains("默认内容  ·  " + SearchType.COMIC.label) && screen.contains("恢复已隐藏的热门推荐（0）"));
            choose(again, "开源许可");
            assertTrue(again.shows("GPL-3.0"));
            again.press("BACK");
            choose(again, "下载最新版本");
            // With this set, Robolectric throws ActivityNotFoundException when no activity handles
            // an intent, so opening the browser takes the no-browser path.
            shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
            chooseInDialog(again, "在浏览器中打开");
            assertShows(again, "电视未安装浏览器，请用手机扫码打开");
        }
    }

    @Test
    public void persistenceQueueBatchesKeepsTheNewerValueRetriesTwiceAndFlushesOnClose() throws Exception {
        List<Map> written = new CopyOnWriteArrayList<>();
        AtomicInteger failNext = new AtomicInteger();
        AtomicInteger failures = new AtomicInteger();
        AtomicReference<Map> queuedWhileFailing = new AtomicReference<>();
        // A one-slot array lets the write lambda reach the queue it is passed to.
        PersistenceQueue[] queue = new PersistenceQueue[1];
        queue[0] = new PersistenceQueue("test-save", batch -> {
            // The counter drops by one per call and stops at 0. A call that sees 0 stores a copy
            // of the batch and reports success; any other call reports failure.
            if (failNext.getAndUpdate(n -> Math.max(n - 1, 0)) == 0) return written.add(new LinkedHashMap((Map) batch));
            // Runs only on a failing attempt, so a value enqueued here arrives while the failed
            // batch is waiting for its retry.
            Map newer = queuedWhileFailing.getAndSet(null);
            if (newer != null) queue[0].enqueue(newer);
            return false;
        }, () -> { failures.incrementAndGet(); return Unit.INSTANCE; });
        // Writes within the 250 ms window form one batch; the newer value of a key wins.
        queue[0].enqueue(Map.of("quality", 720));
        queue[0].enqueue(Map.of("quality", 480, "autoNext", false));
        // 50 ms is inside the 250 ms window, so nothing may be written yet.
        Thread.sleep(50);
        assertTrue(written.isEmpty());
        await(() -> !written.isEmpty());
        assertEquals(List.of(Map.of("quality", 480, "autoNext", false)), written);

        // Failed commits are retried; a value queued during the failed write beats the failed one.
        written.clear();
        // Attempt one fails (2→1) and queues 2.0f, attempt two fails (1→0), and attempt three
        // writes. Failures ends at 2 and 2.0f replaces 1.5f.
        failNext.set(2);
        queuedWhileFailing.set(Map.of("playbackSpeed", 2.0f));
        queue[0].enqueue(Map.of("playbackSpeed", 1.5f));
        await(() -> !written.isEmpty());
        assertEquals(2, failures.get());
        assertEquals(List.of(Map.of("playbackSpeed", 2.0f)), written);

        // After the third failure in a row no retry comes; close writes what is pending once more.
        written.clear();
        // Three failing attempts raise failures from 2 to 5. The counter is then 0, so the write
        // done on close succeeds.
        failNext.set(3);
        queue[0].enqueue(Map.of("frameMode", "FILL"));
        await(() -> failures.get() == 5);
        // This is long enough for a fourth attempt to have appeared, had one been scheduled.
        Thread.sleep(1500);
        assertEquals(5, failures.get());
        assertTrue(written.isEmpty());
        queue[0].close();
        // Waits for the executor so the write done on close has finished before the check.
        queue[0].executor.awaitTermination(2, TimeUnit.SECONDS);
        assertEquals(List.of(Map.of("frameMode", "FILL")), written);
    }

    // ---- helpers ----

    /** Waits up to 6 s for a background queue to reach a state. */
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms and returns quietly at the deadline; the assertion that follows
        // reports a timeout.
        for (long end = System.currentTimeMillis() + 6000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) Thread.sleep(20);
    }

    /** Reads the screen once (a toast shows in one reading only). */
    private static void assertShows(TvDriver tv, String text) {
        String screen = tv.screen();
        assertTrue(screen, screen.contains(text));
    }

    private static Series series(String id, String title) {
        return new Series(id, title, "", "", "", "");
    }

    private static Map<String, ?> prefs() {
        // Mode 0 is Context.MODE_PRIVATE.
        return RuntimeEnvironment.getApplication().getSharedPreferences("native-library-v1", 0).getAll();
    }

    /** Opens a LAN dialog from the settings page and returns its session's url. */
    private static String openSession(TvDriver tv, String row, Class<?> kind) {
        tv.activity.switchTab(5);
        tv.settle();
        choose(tv, row);
        TvTools tools = tv.activity.tvTools;
        // The session may not be active right after the press, so the check waits for it.
        tv.settleUntil(() -> kind.isInstance(tools.activeSession), 300);
        assertTrue(tv.screen(), kind.isInstance(tools.activeSession));
        // Any class other than QrSession is taken as a RestoreSession.
        return kind == QrSession.class ? ((QrSession) tools.activeSession).url : ((RestoreSession) tools.activeSession).url;
    }

    /** Focuses the activity's view whose text starts with prefix and presses OK. */
    private static void choose(TvDriver tv, String prefix) {
        View view = TvDriver.find(tv.activity.getWindow().getDecorView(), prefix);
        assertNotNull(prefix + " in\n" + tv.screen(), view);
        // Focus must land on the row, or OK would go to whatever had focus before.
        assertTrue(view.requestFocus());
        tv.press("OK");
    }

    /** Picks the entry of the top dialog whose text starts with prefix (a list item or a button). */
    private static void chooseInDialog(TvDriver tv, String prefix) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // Only an AlertDialog built with items has a ListView; other dialogs fall through to the
        // view search.
        android.widget.ListView list = dialog instanceof AlertDialog ? ((AlertDialog) dialog).getListView() : null;
        if (list != null) {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (String.valueOf(list.getAdapter().getItem(i)).startsWith(prefix)) {
                    list.performItemClick(list.getChildAt(i), i, list.getAdapter().getItemId(i));
                    tv.settle();
                    return;
                }
            }
        }
        View view = TvDriver.find(dialog.getWindow().getDecorView(), prefix);
        assertNotNull(prefix + " in\n" + tv.screen(), view);
        view.performClick();
        tv.settle();
    }
    private static String multipart(String content) {
        // The boundary "xx" must match the "boundary=xx" the callers put in Content-Type. The part
        // is named "backup".
        return "--xx\r\nContent-Disposition: form-data; name=\"backup\"; filename=\"b.json\"\r\n"
                + "Content-Type: application/json\r\n\r\n" + content + "\r\n--xx--\r\n";
    }

    /** A phone's request: "status body". */
    private static String http(String method, String url, String type, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(3000);
        connection.setReadTimeout(5000);
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", type);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = connection.getResponseCode();
        // HttpURLConnection gives the body of a 4xx or 5xx answer only through getErrorStream,
        // which may return null.
        InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (in != null) in.transferTo(bytes);
        return code + " " + bytes.toString(StandardCharsets.UTF_8);
    }
}
