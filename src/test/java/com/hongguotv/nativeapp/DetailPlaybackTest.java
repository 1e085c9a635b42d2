package com.hongguotv.nativeapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import app.catalog.ContentClient;
import app.catalog.Detail;
import app.catalog.EpisodeStream;
import app.catalog.PreparedSource;
import app.catalog.ResultMapper;
import app.catalog.Series;
import app.catalog.Span;
import app.catalog.StreamConfig;
import app.catalog.WatchRecord;
import app.player.EpisodeInputListener;
import app.player.PlaybackResultHandler;
import app.player.VideoDataSource;
import contentserver.ContentServer;
import androidx.media3.datasource.DataSpec;
import kotlin.Pair;
import kotlin.Unit;
import kotlin.jvm.internal.Ref;
import okhttp3.OkHttpClient;

// Series detail, playback on the engine stand-in, playback errors and recovery.
@RunWith(RobolectricTestRunner.class)
public class DetailPlaybackTest {

    // ---- Series detail --------------------------------------------------------------------

    @Test
    public void seriesDetailPagesJumpsFavoritesAndRetriesAFailedLoad() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            Series d101 = a.catalog.fetch("d101").series, d102 = a.catalog.fetch("d102").series;
            MainActivity.openSeries(a, d101, false, 0);
            tv.settle();
            assertTrue(tv.screen(), tv.shows("第 1 / 2 页 · 共 30 集") && tv.shows("第 20 集") && !tv.shows("第 21 集"));
            pageKey(tv, KeyEvent.KEYCODE_PAGE_DOWN);
            pageKey(tv, KeyEvent.KEYCODE_PAGE_DOWN);
            assertTrue(tv.screen(), tv.shows("第 2 / 2 页") && tv.shows("第 30 集"));
            pageKey(tv, KeyEvent.KEYCODE_PAGE_UP);
            pageKey(tv, KeyEvent.KEYCODE_PAGE_UP);
            assertTrue(tv.screen(), tv.shows("第 1 / 2 页"));

            pressOn(tv, "跳到第");
            tv.press("0");
            tv.press("OK");
            assertTrue(tv.screen(), tv.shows("请输入 1—30 之间的集数") && tv.shows("跳转到第几集"));
            tv.press("2");
            tv.press("3");
            tv.press("OK");
            assertFalse(tv.screen(), tv.shows("跳转到第几集"));
            assertEquals(22, a.currentEpisode);
            assertTrue(tv.screen(), tv.shows("第 2 / 2 页") && tv.screen().contains("▶ 第 23 集"));

            pressOn(tv, "收藏");
            assertTrue(tv.shows("已收藏") && a.library.isFavorite("d101"));
            tv.press("OK");
            assertFalse(tv.shows("已收藏") || a.library.isFavorite("d101"));
            // A sidebar item focused from the detail opens nothing by focus; OK on it opens its category.
            a.sidebarViews.get(1).requestFocus();
            tv.settle();
            assertEquals("detail", a.currentCategory);
            assertEquals(MainActivity.CATEGORY_HOME, a.categoryId);
            tv.press("OK");
            assertEquals("catalog", a.currentCategory);
            assertEquals(MainActivity.CATEGORY_BROWSE, a.categoryId);

            int port = tv.server.port();
            tv.server.stop();
            MainActivity.openSeries(a, d102, false, 0);
            tv.settle();
            assertTrue(tv.screen(), tv.shows("加载失败") && tv.screen().contains("▶ 重试"));
            tv.server.start(port);
            tv.press("OK");
            assertTrue(tv.screen(), tv.shows(d102.title) && tv.shows("开始播放"));
        }
    }

    @Test
    public void resumeTargetFollowsTheSavedRecord() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            Series series = a.catalog.fetch("d101").series;
            ArrayList<String> ids = new ArrayList<>(tv.server.episodeIds("d101"));
            Detail detail = new Detail(series, ids);
            // {episode of the record (-1: none, 99: not in the list), position, finished} -> {index, position, page}
            Object[][] cases = {
                    {-1, 0L, false, 0, 0L, 0}, {4, 12000L, false, 4, 12000L, 0}, {4, 12000L, true, 5, 0L, 0},
                    {29, 8000L, true, 29, 0L, 1}, {22, -500L, false, 22, 0L, 1}, {99, 9000L, false, 0, 0L, 0}};
            for (Object[] c : cases) {
                int episode = (Integer) c[0];
                a.library.state().progressById.remove("d101");
                if (episode >= 0) {
                    String id = episode < ids.size() ? ids.get(episode) : "d101-e99";
                    a.library.state().progressById.put("d101", new WatchRecord(series, id, episode, (Long) c[1], 60000L, (Boolean) c[2], 1L));
                }
                new PlaybackResultHandler(a, series, true, 0).invoke(detail);
                String label = Arrays.toString(c);
                assertEquals(label, c[3], a.currentEpisode);
                assertEquals(label, c[4], a.resumePositionMs);
                assertEquals(label, c[5], a.episodePage);
            }
            // The detail after a finished episode 5: its label and what it plays are episode 6.
            a.closePlayer(true);
            tv.settle();
            a.library.state().progressById.put("d101", new WatchRecord(series, ids.get(4), 4, 0L, 60000L, true, 1L));
            new PlaybackResultHandler(a, series, false, 0).invoke(detail);
            tv.settle();
            pressOn(tv, "继续播放 第 6 集");
            assertEquals(5, a.currentEpisode);
            tv.settle();
        }
    }

    @Test
    public void jumpInputAcceptsOnlyOneToN() {
        android.app.Activity a = org.robolectric.Robolectric.buildActivity(android.app.Activity.class).setup().get();
        String[][] cases = {{"23", "22"}, {" 30 ", "29"}, {"0", null}, {"31", null}, {"1234567", null}, {"2a", null}, {"", null}};
        for (String[] c : cases) {
            AlertDialog dialog = new AlertDialog.Builder(a).create();
            dialog.show();
            TextView status = new TextView(a);
            Ref.ObjectRef input = new Ref.ObjectRef();
            input.element = c[0];
            Integer[] picked = new Integer[1];
            new EpisodeInputListener(input, 30, status, dialog, x -> {
                picked[0] = (Integer) x;
                return Unit.INSTANCE;
            }).onClick(null);
            assertEquals(c[0], c[1], picked[0] == null ? null : String.valueOf(picked[0]));
            assertEquals(c[0], c[1] == null, dialog.isShowing());
            assertEquals(c[0], c[1] == null ? "请输入 1—30 之间的集数" : "", status.getText().toString());
        }
    }

    // ---- Playback -------------------------------------------------------------------------

    @Test
    public void episodePlaysAdvancesPausesAndGoesOnToThePreparedNextOne() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            TvDriver.network(a, true, true);
            ShadowLog.clear();
            MainActivity.openSeries(a, a.catalog.fetch("d103").series, false, 0);
            tv.settle();
            pressOn(tv, "开始播放");
            assertTrue(tv.settleUntil(() -> a.controlsVisible, 50));
            assertTrue(tv.screen(), tv.shows("神医下山  第 1/6 集"));
            tv.advance(2000);
            assertTrue("position " + a.player.getCurrentPosition(), a.player.getCurrentPosition() >= 1900);
            assertTrue(tv.screen(), tv.shows("00:02 / 10:50"));
            int listeners = a.player.listeners.size();

            tv.press("OK");
            long paused = a.player.getCurrentPosition();
            tv.advance(1000);
            assertEquals(paused, a.player.getCurrentPosition());
            assertTrue(tv.screen(), tv.shows("已暂停"));
            tv.press("OK");
            assertTrue(tv.screen(), tv.shows("00:02 / 10:50")); // the paused second is not played
            android.media.session.MediaSession.Callback session =
                    ReflectionHelpers.getField(ReflectionHelpers.getField(a.mediaSession, "mCallback"), "mCallback");
            session.onSeekTo(625_000L);
            tv.advance(1000);
            // Within 30 s of the end the next episode is prepared.
            assertTrue(tv.settleUntil(() -> a.nextEpisodeSlot.current != null, 50));
            tv.advance(30_000);
            // The end of episode 1 reaches the activity from the playback thread: wait for it.
            assertTrue("episode " + a.currentEpisode, tv.settleUntil(() -> a.currentEpisode == 1, 50));
            assertEquals(listeners, a.player.listeners.size());  // episode 1's listener was removed
            // Going on to episode 2 keeps episode 1 finished (the resume target is then episode 2).
            WatchRecord first = a.library.findRecord("d103");
            assertTrue(first.episodeId.equals("d103-e01") && first.finished);
            assertTrue(tv.settleUntil(() -> a.controlsVisible, 50));
            assertTrue(logs().contains("Playback ready episode=2 preloaded=true"));
            assertTrue(logs().contains("Playback first frame episode=2 preloaded=true"));
            // Episode 1's first transfer stayed open (30 s read-ahead) until the seek: it was sampled.
            assertEquals((long) a.player.bandwidthMeter.estimator.estimate(), a.player.bandwidthMeter.bitrateEstimate);

            session.onSeekTo(3000L);
            tv.settle();
            assertTrue("position " + a.player.getCurrentPosition(), a.player.getCurrentPosition() >= 3000);
            session.onPause();
            tv.settle();
            assertFalse(a.player.getPlayWhenReady());
            tv.press("BACK");
            assertEquals("detail", a.currentCategory);
            WatchRecord kept = a.library.findRecord("d103");
            assertEquals("d103-e02", kept.episodeId);
            assertTrue(kept.position >= 3000 && !kept.finished);
            assertTrue(tv.shows("继续播放 第 2 集"));
        }
    }

    @Test
    public void trackChoiceFollowsTheQualitySetting() throws Exception {
        try (ContentServer server = new ContentServer().start()) {
            ContentClient client = new ContentClient(server.baseUrl());
            int[][] cases = {{0, 1080}, {1080, 1080}, {1440, 1080}, {720, 720}, {600, 480}, {360, 480}};
            for (int[] c : cases) {
                EpisodeStream player = new EpisodeStream(client.client, client.configFor(c[0], "d101-e01"));
                player.prepare();
                assertEquals("quality " + c[0], c[1], player.status.height);
                assertTrue(player.status.url, player.status.url.endsWith("/" + c[1] + ".mp4"));
            }
            assertEquals("没有可播放的视频格式", failure(() -> new EpisodeStream(client.client, client.configFor(0, "d105-e01")).prepare()));
            ResultMapper playable = new ResultMapper(2);
            assertFalse((Boolean) playable.invoke(new Pair("v", new JSONObject("{\"codec_type\":\"h264\",\"main_url\":\"\"}"))));
            assertFalse((Boolean) playable.invoke(new Pair("v", new JSONObject("{\"codec_type\":\"BVC2\",\"main_url\":\"http://x/\"}"))));
        }
    }

    @Test
    public void rangeAnswersAreChecked() throws Exception {
        try (ContentServer server = new ContentServer().start()) {
            ContentClient client = new ContentClient(server.baseUrl());
            EpisodeStream player = new EpisodeStream(client.client, client.configFor(0, "d101-e01"));
            player.prepare();
            byte[] served = server.servedMedia("d101-e01");
            long total = served.length;
            assertEquals(total, player.contentLength);
            assertArrayEquals(Arrays.copyOfRange(served, 100000, 100100), player.fill(100000, 100099).bytes);
            assertEquals(10, player.fill(total - 10, total + 100).bytes.length);
            assertTrue(failure(() -> player.fill(total, total + 5)).contains("416"));
            server.setRangeFault(ContentServer.RangeFault.FULL_BODY);
            assertTrue(failure(() -> player.fill(1000, 1999)).contains("HTTP 200"));
            for (ContentServer.RangeFault fault : new ContentServer.RangeFault[]{ContentServer.RangeFault.WRONG_START, ContentServer.RangeFault.WRONG_TOTAL}) {
                server.setRangeFault(fault);
                assertEquals(fault.name(), "视频分段响应与请求不符", failure(() -> player.fill(1000, 1999)));
            }
            server.setRangeFault(ContentServer.RangeFault.SHORT_BODY);
            assertNotNull(failure(() -> player.fill(1000, 1999)));
        }
    }

    @Test
    public void decryptionMatchesTheKeystreamAtAnyOffset() throws Exception {
        Random random = new Random(7);
        byte[] plain = new byte[300], key = new byte[16], iv1 = new byte[16];
        random.nextBytes(plain);
        random.nextBytes(key);
        random.nextBytes(iv1);
        byte[] iv2 = new BigInteger(1, new byte[16]).setBit(128).subtract(BigInteger.TWO).toByteArray();
        // The first span starts 7 bytes into a keystream block; the second one's counter wraps past 2^128.
        List<Span> spans = List.of(new Span(2, 61, iv1, 7), new Span(100, 250, Arrays.copyOfRange(iv2, iv2.length - 16, iv2.length), 21));
        byte[] encrypted = plain.clone();
        for (Span span : spans) {
            for (long p = span.start; p < span.end; p++) {
                long k = span.ivOffset + p - span.start;
                BigInteger counter = new BigInteger(1, span.iv).add(BigInteger.valueOf(k / 16)).mod(BigInteger.ONE.shiftLeft(128));
                byte[] block = new byte[16], raw = counter.toByteArray();
                System.arraycopy(raw, Math.max(0, raw.length - 16), block, 16 - Math.min(16, raw.length), Math.min(16, raw.length));
                Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
                aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
                encrypted[(int) p] ^= aes.doFinal(block)[(int) (k % 16)];
            }
        }
        EpisodeStream player = new EpisodeStream(new OkHttpClient(), new StreamConfig("", "x", "", 0));
        byte[] servedWithheld = encrypted.clone();
        Arrays.fill(servedWithheld, 0, 24, (byte) 0);
        player.buffer = servedWithheld;
        player.contentLength = plain.length;
        player.keys = new EpisodeStream.Keys(key);
        player.prepared = new PreparedSource(Arrays.copyOf(encrypted, 24), new ArrayList<>(spans));
        for (int start : new int[]{0, 9, 130, 299}) {
            assertArrayEquals("from " + start, Arrays.copyOfRange(plain, start, plain.length), readAll(new VideoDataSource(player), start, 37));
        }
    }

    @Test
    public void dataSourceHandsTheEngineThePlainMedia() throws Exception {
        try (ContentServer server = new ContentServer().start()) {
            ContentClient client = new ContentClient(server.baseUrl());
            for (String episode : new String[]{"d103-e01", "d101-e02"}) {
                EpisodeStream player = new EpisodeStream(client.client, client.configFor(0, episode));
                player.prepare();
                byte[] plain = server.plainMedia(episode);
                assertEquals(server.isProtected(episode.substring(0, 4)), !Arrays.equals(plain, server.servedMedia(episode)));
                assertArrayEquals(episode, plain, readAll(new VideoDataSource(player), 0, 65536));
                assertArrayEquals(episode, Arrays.copyOfRange(plain, 70001, plain.length), readAll(new VideoDataSource(player), 70001, 65536));
            }
        }
    }

    // ---- Playback errors and recovery -----------------------------------------------------

    @Test
    public void playbackErrorOffersItsActionsAndRecoversWhenTheNetworkReturns() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            TvDriver.network(a, true, true);
            MainActivity.openSeries(a, a.catalog.fetch("d103").series, true, 0);
            assertTrue(tv.settleUntil(() -> a.controlsVisible, 50));
            tv.advance(2000);
            tv.press("BACK");
            tv.server.failMedia(true);
            pressOn(tv, "继续播放");
            assertTrue(tv.screen(), tv.shows("播放失败：视频分段请求失败（HTTP 503）") && tv.shows("以 720P 重试"));
            long kept = a.resumePositionMs;
            assertTrue("kept " + kept, kept >= 2000);

            pressOn(tv, "停止自动重试");
            assertTrue(tv.shows("自动重试已停止，观看位置已保留。"));
            tv.server.clearFaults();
            TvDriver.network(a, true, true);
            tv.advance(4000);
            assertTrue(a.hasError);

            tv.server.failMedia(true);
            pressOn(tv, "重试");
            assertTrue(a.hasError && tv.shows("网络恢复后会自动重试"));
            tv.server.clearFaults();
            TvDriver.network(a, true, true);
            tv.advance(3500);
            assertTrue(tv.settleUntil(() -> a.controlsVisible, 50));
            assertFalse(a.hasError);
            assertEquals(1, a.recoveryAttempts.count);
            assertTrue("position " + a.player.getCurrentPosition(), a.player.getCurrentPosition() >= kept);
        }
    }

    @Test
    public void recoveryTriesThreeTimesAndWaitsWhileOffline() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            TvDriver.network(a, true, true);
            MainActivity.openSeries(a, a.catalog.fetch("d103").series, false, 0);
            tv.settle();
            tv.server.failMedia(true);
            pressOn(tv, "开始播放");
            for (int attempt = 1; attempt <= 4; attempt++) {
                int models = tv.server.requestCount("/api/video/");
                TvDriver.network(a, true, true);
                tv.advance(3500);
                assertTrue(a.hasError);
                assertEquals(Math.min(attempt, 3), a.recoveryAttempts.count);
                assertEquals(attempt <= 3 ? models + 1 : models, tv.server.requestCount("/api/video/"));
            }
            assertFalse(tv.shows("网络恢复后会自动重试"));

            // Offline: the error reschedules itself without using an attempt; back online it recovers.
            TvDriver.network(a, false, false);
            pressOn(tv, "重试");
            assertEquals(0, a.recoveryAttempts.count);
            int models = tv.server.requestCount("/api/video/");
            tv.advance(3500);
            tv.advance(3500);
            assertEquals(0, a.recoveryAttempts.count);
            assertEquals(models, tv.server.requestCount("/api/video/"));
            assertTrue(a.recoveryScheduled);
            tv.server.clearFaults();
            TvDriver.network(a, true, false);
            tv.advance(3500);
            assertTrue(tv.settleUntil(() -> a.controlsVisible, 50));
            assertEquals(1, a.recoveryAttempts.count);
            assertFalse(a.hasError);

            // A metered network drops a prepared next episode.
            EpisodeStream prepared = new EpisodeStream(new OkHttpClient(), new StreamConfig("", "x", "", 0));
            a.nextEpisodeSlot.key = "d103-e02";
            a.nextEpisodeSlot.current = prepared;
            TvDriver.network(a, true, false);
            assertTrue(prepared.cancelled);
            assertNull(a.nextEpisodeSlot.current);
        }
    }

    // ---- helpers --------------------------------------------------------------------------

    /** Focuses the shown view whose text starts with text (top window, not the sidebar) and presses OK. */
    private static void pressOn(TvDriver tv, String text) {
        List<View> found = new ArrayList<>();
        View root = tv.activity.getWindow().getDecorView();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) if (dialog.isShowing()) root = dialog.getWindow().getDecorView();
        root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !((TextView) v).getText().toString().startsWith(text) || !v.isShown() || tv.activity.sidebarViews.contains(v));
        assertFalse(text + "\n" + tv.screen(), found.isEmpty());
        assertTrue(found.get(0).requestFocus());
        tv.press("OK");
    }

    private static void pageKey(TvDriver tv, int code) {
        tv.activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        tv.settle();
    }

    private static String failure(Runnable action) {
        try {
            action.run();
        } catch (Throwable thrown) {
            return String.valueOf(thrown.getMessage());
        }
        fail("no failure");
        return null;
    }

    private static byte[] readAll(VideoDataSource source, long start, int piece) throws Exception {
        source.open(new DataSpec(Uri.parse("exampletv://episode/x"), start, -1));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[piece];
        for (int n; (n = source.read(buffer, 0, piece)) != -1; ) out.write(buffer, 0, n);
        source.close();
        return out.toByteArray();
    }

    private static String logs() {
        StringBuilder out = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HongguoTV")) out.append(item.msg).append('\n');
        return out.toString();
    }
}
