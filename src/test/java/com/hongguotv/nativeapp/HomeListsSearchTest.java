package com.hongguotv.nativeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import app.catalog.CatalogPage;
import app.catalog.RankPosition;
import app.catalog.RecentSearch;
import app.catalog.SearchType;
import app.catalog.Series;
import app.player.ArtworkLoader;
import app.player.BitmapCacheKey;
import app.player.HistorySnapshotTask;
import app.player.ImageLoadRequest;
import app.player.Library;
import app.player.MainActionTask;
import app.player.PageLoader;
import app.player.PendingLoad;
import app.player.PlayerEventHandler;
import app.player.ResultHandler;
import contentserver.ContentServer;
import kotlin.ResultKt;

// Start and home, lists and catalog pages, search: each through MainActivity, then the
// rules they rest on (library load failure, home cache, paging, list errors, search fallback/bounds/type).
@RunWith(RobolectricTestRunner.class)
public class HomeListsSearchTest {
    private static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    /**
     * The home counts as shown once the first hot title and "查看全部" are on screen, within 3,000 ms.
     */
    private static boolean home(TvDriver tv) {
        return tv.settleUntil(() -> tv.shows(tv.server.title("d101")) && tv.shows("查看全部"), 3000);
    }
    private static void click(TvDriver tv, String text) {
        TextView view = TvDriver.find(tv.activity.getWindow().getDecorView(), text);
        assertTrue(text + " missing:\n" + tv.screen(), view != null);
        view.performClick();
        tv.settle();
    }

    private static String snapshot(String id, String title) {
        ArrayList<Series> items = new ArrayList<>(Arrays.asList(new Series(id, title, "", "", "", "共 3 集")));
        // Gives the JSON the app caches for a list, ready to be put into prefs.
        return (String) new HistorySnapshotTask(items, true, System.currentTimeMillis()).invoke();
    }

    // Home: the home shows the site's hot list and caches it; the next start shows the cache while the site is down.
    @Test
    public void homeFromSiteThenFromCacheWhenSiteIsDown() throws Exception {
        TvDriver tv = TvDriver.start();
        try {
            assertTrue(tv.screen(), home(tv));
            assertTrue(tv.screen(), tv.shows("热门推荐") && tv.shows("刷新热门"));
            // The cache write is asynchronous, so this polls.
            assertTrue(tv.settleUntil(() -> prefs("native-home-cache-v1").contains("home-drama"), 3000));
            assertTrue(tv.settleUntil(() -> tv.server.requestCount("/cover/") > 0, 3000));
            tv.press("MENU");  // the item menu of the focused card
            assertTrue(tv.screen(), tv.shows("不感兴趣（隐藏）"));
            tv.press("BACK");
            tv.press("LEFT");  // out to the sidebar: the home stays
            assertEquals(MainActivity.CATEGORY_HOME, tv.activity.categoryId);
            // Leaving for the sidebar keeps focus on card 0 of the home.
            assertEquals(0, tv.activity.getCurrentFocus().getTag());
        } finally {
            tv.close();
        }
        // The second driver shares the first one's app data. With the site unreachable, it shows
        // the cached hot list with the offline note.
        TvDriver again = new TvDriver(tv.server);  // same app data, the stand-in stopped
        try {
            assertTrue(again.screen(), again.settleUntil(() -> again.shows("当前显示上次内容 · 联网后按确认刷新"), 3000));
            assertTrue(again.screen(), again.shows(tv.server.title("d101")));
        } finally {
            again.close();
        }
    }

    // Home: a failed library load is kept while stopped, shown on the next start with a retry that loads again.
    @Test
    public void libraryLoadFailureShowsWithRetry() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            home(tv);
            a.library = new Library(a);  // a library not read yet
            // Kind 6 is the failure handler. The load finishes while the activity is stopped, so
            // the error is kept in loadError but not shown.
            a.library.onFailed = new PlayerEventHandler(a, 6);
            tv.controller.pause().stop();
            IllegalStateException error = new IllegalStateException("上次观看记录仍在保存");
            a.library.finishLoad(ResultKt.createFailure(error));
            assertSame(error, a.loadError);
            assertFalse(tv.shows("加载失败"));
            // The error is drawn only on the restart.
            tv.controller.start().resume();
            tv.settle();
            assertTrue(tv.screen(), tv.shows("加载失败：上次观看记录仍在保存"));
            a.getWindow().getDecorView().findViewWithTag("retry").performClick();
            assertTrue(tv.screen(), tv.shows("正在读取本机记录…"));
            assertTrue(tv.screen(), home(tv));
            assertTrue(a.library.hasData());
            // A successful reload clears the kept error.
            assertNull(a.loadError);
        }
    }

    // Home: legacy home caches move to the home prefs (absent keys only, removed after the commit); the
    // refresh caches at most 30 items with descriptions cut to 1,500 characters.
    @Test
    public void homeCacheMigrationAndWrite() throws Exception {
        String legacyDrama = snapshot("d901", "旧缓存短剧"), legacyComic = snapshot("c901", "旧漫剧"), comic = snapshot("c902", "新漫剧");
        // Both legacy keys are set, but the home prefs already hold a comic cache. Only the legacy
        // drama cache should be copied across.
        prefs("native-library-v1").edit().putString("home-drama", legacyDrama).putString("home-comic", legacyComic).commit();
        prefs("native-home-cache-v1").edit().putString("home-comic", comic).commit();
        ContentServer server = new ContentServer().start();
        // The server is stopped before the app starts, so only the cache can fill the home.
        server.stop();
        try (TvDriver tv = new TvDriver(server)) {
            MainActivity a = tv.activity;
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows("旧缓存短剧") && tv.shows("当前显示上次内容"), 3000));
            // Both legacy keys are removed, including the comic that was not copied.
            assertFalse(prefs("native-library-v1").contains("home-drama"));
            assertFalse(prefs("native-library-v1").contains("home-comic"));
            assertEquals(legacyDrama, prefs("native-home-cache-v1").getString("home-drama", null));
            assertEquals(comic, prefs("native-home-cache-v1").getString("home-comic", null));
            // The comic in memory is c902 from the home prefs, not the legacy c901.
            assertEquals("c902", ((Series) a.library.homeCache.get(SearchType.COMIC).items.get(0)).id);

            ArrayList<Series> many = new ArrayList<>();
            // 35 items with 2,000-character descriptions exceed both the 30-item cap and the
            // 1,500-character cap.
            for (int i = 0; i < 35; i++) many.add(new Series("x" + i, "剧" + i, "", "长".repeat(2000), "", "共 1 集"));
            new ResultHandler(0, 1, a, SearchType.DRAMA, new android.widget.LinearLayout(a), false)
                    .invoke(new CatalogPage(many, true, null));
            CatalogPage cached = a.library.homeCache.get(SearchType.DRAMA);
            assertEquals(30, cached.items.size());
            assertEquals(1500, ((Series) cached.items.get(0)).description.length());
            // The prefs write is asynchronous. x29 being present means x0 to x29 were kept and the
            // rest dropped.
            assertTrue(tv.settleUntil(() -> prefs("native-home-cache-v1").getString("home-drama", "").contains("x29"), 3000));
            JSONObject saved = new JSONObject(prefs("native-home-cache-v1").getString("home-drama", ""));
            assertEquals(30, saved.getJSONArray("items").length());
            assertTrue(saved.getBoolean("hasMore"));
        }
    }

    // Home: with 24 covers waiting, a new one takes the last-ranked load's place: of equal ranks, the newest.
    @Test
    public void fullArtworkQueueGivesUpTheNewestOfTiedLoads() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            ArtworkLoader loader = tv.activity.artworkLoader;
            ImageView view = new ImageView(tv.activity);
            view.layout(0, 0, 100, 100);
            ImageLoadRequest request = new ImageLoadRequest(view, loader.generation, tv.server.baseUrl() + "/cover/d102.png", 5);
            loader.viewRequests.put(view, request);
            ArrayList<PendingLoad> queued = new ArrayList<>();
            synchronized (loader.lock) {  // the workers take nothing while the lock is held
                for (int i = 1; i <= 24; i++) {
                    // All 24 loads share rank 5, and the last argument grows with i, so load 24 is
                    // the newest.
                    PendingLoad load = new PendingLoad(new BitmapCacheKey(1, 1, tv.server.baseUrl() + "/cover/" + i), loader.generation, 5, i);
                    loader.requestsByKey.put(load.key, load);
                    loader.pendingQueue.add(load);
                    queued.add(load);
                }
                // This 25th request goes past the 24 waiting loads, so one tied load must give
                // way.
                loader.enqueue(request);
                boolean oldestKept = !queued.get(0).cancelled, newestGone = queued.get(23).cancelled;
                // The outcome is read before clearing, and the clear happens before asserting, so
                // the queue is emptied even on failure.
                loader.clear(false);
                assertTrue(oldestKept && newestGone);
            }
        }
    }

    // Lists: the hot shelf's list, the catalog's page 2 and back; the item menu on a list tile.
    @Test
    public void hotListPagesForwardAndBack() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            home(tv);
            new MainActionTask(a, 4).invoke();  // the hot shelf's "查看全部 ›"
            tv.settle();
            assertEquals("hot", a.currentSeriesId);
            assertTrue(tv.screen(), tv.shows(tv.server.title("d106")));
            click(tv, "下一页 ›");
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows(tv.server.title("d107")), 3000));
            assertEquals(2, a.pageIndex);
            assertTrue(tv.server.requests().contains("GET /category?tab=1&sort_type=1&page=2"));
            assertFalse(a.hasNextPage);  // 9 dramas, 6 a page
            click(tv, "下一页 ›");  // MainActionTask 27 keeps the last page
            assertEquals(2, a.pageIndex);
            // Hiding a tile of page 2 drops it, also when the page is loaded again.
            String hidden = tv.server.title("d107");
            a.getWindow().getDecorView().findViewWithTag("d107").requestFocus();
            // MENU opens the item menu, four DOWNs reach its fifth entry, and OK hides the tile.
            for (String key : "MENU DOWN DOWN DOWN DOWN OK".split(" ")) tv.press(key);
            assertEquals("已隐藏热门推荐，可在设置中恢复", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            assertFalse(tv.screen(), tv.shows(hidden));
            // Fetching page 2 again must still leave the hidden tile out. d108 showing proves the
            // page came back.
            a.renderScreen(true, true);  // page 2 fetched again
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows(tv.server.title("d108")), 3000) && !tv.shows(hidden));
            click(tv, "‹ 上一页");
            assertEquals(1, a.pageIndex);
            assertTrue(tv.screen(), home(tv));
            new MainActionTask(a, 26).invoke();  // no page 0
            assertEquals(1, a.pageIndex);
        }
    }

    // Lists: category page bounds, URLs and hasMore; the comic ranking; a failed list with its retry; an expired search page.
    @Test
    public void pagingRulesAndListErrors() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            ContentServer server = tv.server;
            home(tv);
            server.clearRequests();
            // Pages 0 and 101 are refused before any request, which leaves 1 to 100.
            for (int page : new int[]{0, 101}) {
                assertThrows(IllegalArgumentException.class, () -> new PageLoader(0, a, page, SearchType.DRAMA, "").invoke());
            }
            assertEquals(0, server.requestCount("/category"));
            CatalogPage first = (CatalogPage) new PageLoader(0, a, 1, SearchType.DRAMA, "").invoke();
            assertEquals(6, first.items.size());  // page 1 repeats an item: deduped
            assertTrue(first.hasMore);
            // Page 1 carries no page parameter, while page 2 adds "&page=2".
            assertTrue(server.requests().contains("GET /category?tab=1&sort_type=1"));
            // A page past the last returns empty with hasMore false, not an error.
            CatalogPage past = (CatalogPage) new PageLoader(0, a, 3, SearchType.DRAMA, "").invoke();
            assertTrue(past.items.isEmpty());
            assertFalse(past.hasMore);
            CatalogPage comics = (CatalogPage) new PageLoader(2, a, 1, SearchType.COMIC, "").invoke();
            RankPosition top = (RankPosition) comics.ranking.positions.get("c201");
            assertEquals(Integer.valueOf(1), top.rank);
            assertEquals("98.2万", top.heat);
            assertTrue(comics.ranking.updatedText.startsWith("来源："));
            assertFalse(comics.hasMore);

            server.failPath("/category", true);
            a.switchTab(MainActivity.CATEGORY_BROWSE);  // 热播榜 of dramas
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows("榜单加载失败") && tv.shows("加载失败："), 3000));
            // After the failure, focus lands on the pager.
            assertEquals("下一页 ›", ((TextView) a.getCurrentFocus()).getText().toString());
            tv.press("DOWN");  // the retry below the pager, not the sidebar
            // The faults are cleared before OK, so the retry loads.
            server.clearFaults();
            assertEquals("重试", ((TextView) a.getCurrentFocus()).getText().toString());
            tv.press("OK");
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows(server.title("d101")), 3000));
            // The comic ranking's tiles show rank and heat, the top one first.
            click(tv, "漫剧");
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows("No.1 · 98.2万"), 3000));
            // The rank and heat line sits directly under the tile's title.
            assertTrue(tv.screen(), tv.screen().matches("(?s).*" + server.title("c201") + "\\s+No\\.1 · 98\\.2万\n.*"));

            a.submitSearch("，", SearchType.DRAMA);  // every drama: two pages
            assertTrue(tv.settleUntil(() -> a.savedState != null && a.hasNextPage, 3000));  // page 1 shown
            // With searches expired, the next-page action falls back to page 1 and reloads it.
            server.expireSearches();
            new MainActionTask(a, 27).invoke();
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows("搜索结果已过期，已回到第 1 页刷新"), 3000));
            assertEquals(1, a.currentPage);
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows(server.title("d101")), 3000));
        }
    }

    // Search: from the start, the remote reaches the search field, searches a title, keeps it, and clears the history.
    @Test
    public void searchFromTheRemote() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            home(tv);
            for (String key : new String[]{"LEFT", "DOWN", "RIGHT", "UP", "RIGHT", "DOWN"}) tv.press(key);
            // The keyword is typed with surrounding spaces and is used and stored trimmed.
            tv.type("  神医 ");
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows(tv.server.title("d103")), 3000));
            assertEquals("神医", a.keyword);
            assertEquals("神医", ((RecentSearch) a.library.state().searches.get(0)).query);
            assertTrue(tv.server.requests().toString().contains("type=drama"));
            a.searchInput.requestFocus();
            tv.server.clearRequests();
            tv.type("   ");  // blank: only refocuses
            assertTrue(a.searchInput.hasFocus());
            assertEquals(0, tv.server.requestCount("/api/search"));
            click(tv, "清空");
            assertTrue(tv.screen(), tv.shows("清空搜索历史"));
            tv.press("OK");  // the shown confirm has its first button focused
            assertTrue(a.library.state().searches.isEmpty());
            // The cleared history is saved asynchronously as an empty JSON array.
            assertTrue(tv.settleUntil(() -> "[]".equals(prefs("native-library-v1").getString("searches", null)), 3000));
        }
    }

    // Search: the site's search page when the API fails (dramas only), keyword/page bounds,
    // recent searches (newest first, 20), and the type switch keeping the keyword.
    @Test
    public void searchFallbackBoundsAndTypeSwitch() throws Exception {
        try (TvDriver tv = TvDriver.start()) {
            MainActivity a = tv.activity;
            ContentServer server = tv.server;
            home(tv);
            server.clearRequests();
            // A blank keyword, one of 81 characters, and pages 0 and 101 are all refused before
            // any request.
            String[][] bad = {{" ", "1"}, {"长".repeat(81), "1"}, {"神医", "0"}, {"神医", "101"}};
            for (String[] args : bad) {
                assertThrows(IllegalArgumentException.class,
                        () -> new PageLoader(1, a, Integer.parseInt(args[1]), SearchType.DRAMA, args[0]).invoke());
            }
            assertEquals(0, server.requestCount("/api/search") + server.requestCount("/search/"));
            server.failSearchApi(true);
            CatalogPage found = (CatalogPage) new PageLoader(1, a, 1, SearchType.DRAMA, "千金").invoke();
            assertEquals("d106", ((Series) found.items.get(0)).id);
            // The site's search path encodes a space as %20 and keeps ~.
            new PageLoader(1, a, 2, SearchType.DRAMA, "a b~").invoke();
            assertTrue(server.requests().toString(), server.requests().contains("GET /search/a%20b~?page=2"));
            server.clearRequests();
            // Comics have no site search to fall back on, so the API failure surfaces as an
            // IOException without a /search/ request.
            assertThrows(IOException.class, () -> new PageLoader(1, a, 1, SearchType.COMIC, "修仙").invoke());
            assertEquals(0, server.requestCount("/search/"));
            server.clearFaults();

            for (int i = 0; i < 22; i++) a.library.addSearch("词" + i, SearchType.DRAMA);
            // Repeating 词5 moves it to the front rather than adding a copy. The cap of 20 drops
            // the oldest entries, and 词21 comes next.
            a.library.addSearch("词5", SearchType.DRAMA);
            assertEquals(20, a.library.state().searches.size());
            assertEquals("词5", ((RecentSearch) a.library.state().searches.get(0)).query);
            assertEquals("词21", ((RecentSearch) a.library.state().searches.get(1)).query);

            a.submitSearch("神医", SearchType.DRAMA);
            tv.settle();
            // When the type changes, the typed but unsubmitted text is what gets searched,
            // trimmed.
            a.searchInput.setText(" 修仙 ");  // typed, not submitted
            a.savedFocus.put(0, "d101");
            a.savedFocus.put(2, "kept");
            server.clearRequests();
            click(tv, "漫剧");
            assertTrue(tv.screen(), tv.settleUntil(() -> tv.shows(server.title("c201")), 3000));
            assertEquals("修仙", a.keyword);
            assertSame(SearchType.COMIC, a.library.currentType());
            // The keyword is sent percent-encoded as UTF-8, together with type=comic.
            assertTrue(server.requests().toString(), server.requests().toString().contains("keyword=%E4%BF%AE%E4%BB%99&type=comic"));
            // Switching type drops the saved focus under key 0 and keeps key 2.
            assertFalse(a.savedFocus.containsKey(0));
            assertEquals("kept", a.savedFocus.get(2));
            assertTrue(tv.screen(), tv.shows("● 漫剧"));
            server.clearRequests();
            click(tv, "● 漫剧");  // the type already shown: nothing happens
            assertEquals(0, server.requestCount("/api/search"));
        }
    }
}
