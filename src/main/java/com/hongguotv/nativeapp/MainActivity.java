package com.hongguotv.nativeapp;

import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.ui.PlayerView;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.FocusFinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import app.catalog.BackupSettings;
import app.catalog.CatalogPage;
import app.catalog.ComicRanking;
import app.catalog.ContentClient;
import app.catalog.Detail;
import app.catalog.FavoriteUpdate;
import app.catalog.FrameMode;
import app.catalog.LibraryState;
import app.catalog.PlaybackSpeeds;
import app.catalog.EpisodeStream;
import app.catalog.RankPosition;
import app.catalog.RecentSearch;
import app.catalog.Resolutions;
import app.catalog.RetryCounter;
import app.catalog.SearchType;
import app.catalog.SegmentSlot;
import app.catalog.Series;
import app.catalog.TvTools;
import app.catalog.WatchRecord;
import app.player.ActionTask;
import app.player.ActivityActionTask;
import app.player.ActivityClickListener;
import app.player.ArtworkLoader;
import app.player.BindAction;
import app.player.CatalogState;
import app.player.ClearHistoryAction;
import app.player.ClickHandler;
import app.player.DetailHost;
import app.player.DismissListener;
import app.player.CloseOrRefocusListener;
import app.player.EpisodeGrid;
import app.player.EpisodePicker;
import app.player.ErrorDialogHandler;
import app.player.ErrorHandler;
import app.player.FavoriteMonitor;
import app.player.FavoriteUiUpdater;
import app.player.FocusBackgroundListener;
import app.player.FocusHandler;
import app.player.HeaderView;
import app.player.HomeDisplayLogTask;
import app.player.HomeScreen;
import app.player.ImageLoadListener;
import app.player.ImageLoadRequest;
import app.player.Library;
import app.player.LibraryMergeAction;
import app.player.LogTask;
import app.player.MainActionHandler;
import app.player.MainActionTask;
import app.player.MainActivityTask;
import app.player.MainFocusListener;
import app.player.MainKeyListener;
import app.player.MainLongClickListener;
import app.player.MenuClickListener;
import app.player.NetworkWatcher;
import app.player.PageLoader;
import app.player.PlaybackListener;
import app.player.PlaybackMediaSessionCallback;
import app.player.PlaybackMetricsReporter;
import app.player.PlaybackResultHandler;
import app.player.PlaybackSettingsHandler;
import app.player.PlayerEventHandler;
import app.player.PlayerFocusTask;
import app.player.PlayerSetupTask;
import app.player.PrepareNextRunnable;
import app.player.ProgressClearTask;
import app.player.ResolveStreamTask;
import app.player.ResultHandler;
import app.player.ResumePlaybackTask;
import app.player.SearchEditorListener;
import app.player.SeriesEntry;
import app.player.SeriesLabelListener;
import app.player.SettingsChoiceListener;
import app.player.Shelf;
import app.player.TextFocusHandler;
import app.player.Theme;
import app.player.ValueTask;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Unit;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Ref;

import timer.SleepTimer;

/**
 * The TV app's single activity. Every screen is built in code: the catalog (sidebar of categories:
 * home shelves, browse/search lists, favorites, history, settings), the series detail with its
 * episode grid, and the player with its HUD, controls and menus. The kind-switch
 * classes (MainActionTask, MainActivityTask, ActionTask, PlayerEventHandler, ...) hold most of the
 * small actions and call back into the members here.
 *
 * Screen state: {@link #currentCategory} is the top-level screen ("catalog", "detail", "player");
 * inside the catalog {@link #categoryId} is the sidebar category, {@link #currentSeriesId} the open
 * home section list ("resume", "updates", "later", "hot") and {@link #pageIndex} the page of the
 * paged list (on the home category page 1 is the shelves, pages 2+ the hot catalog pages).
 */
public class MainActivity extends Activity {
    private static final String TAG = "HongguoTV";

    /** Landscape: the files read it where the original kept the activity's fixed orientation. */
    public static final int DEFAULT_ORIENTATION = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;

    // Sidebar categories; the ids are what categoryId holds (3 favorites and 4 history are named
    // by MainActionHandler and MenuClickListener).
    public static final int CATEGORY_HOME = 0;
    public static final int CATEGORY_BROWSE = 1;
    public static final int CATEGORY_FAVORITES = 3;
    public static final int CATEGORY_HISTORY = 4;
    public static final int CATEGORY_SETTINGS = 5;
    /**
     * CATEGORY_IDS and CATEGORY_TITLES are parallel arrays: title i names id i. Id 2 is not used.
     */
    private static final int[] CATEGORY_IDS = {CATEGORY_HOME, CATEGORY_BROWSE, CATEGORY_FAVORITES, CATEGORY_HISTORY, CATEGORY_SETTINGS};
    private static final String[] CATEGORY_TITLES = {"首页", "找剧", "收藏", "历史", "设置"};
    /** Browse tabs: tab 0 is the ranking list, tab 1 the search; ActionTask keys saved focus by them. */
    private static final String[] BROWSE_TABS = {"热播榜", "搜索"};
    /**
     * Tiles per grid row in renderGrid: 12 items make rows of 5, 5 and 2.
     */
    private static final int GRID_COLUMNS = 5;
    /**
     * How long after the last showHudTemporarily the HUD hides (MainActivityTask 4).
     */
    private static final long HUD_TIMEOUT_MS = 4000L;
    /**
     * One left or right press in fullscreen with the controls hidden seeks this far.
     */
    private static final long SEEK_STEP_MS = 10000L;
    /** The next episode is prepared this close to the end of the current one. */
    private static final long PRELOAD_WINDOW_MS = 30000L;
    /**
     * Delay before MainActivityTask 3 checks again whether playback can recover.
     */
    private static final long RECOVERY_DELAY_MS = 3000L;

    // ---- services -------------------------------------------------------------------------
    public Handler mainHandler;
    public Library library;
    /** The content client (the files' defaultSettings; one client for lists, detail and streams). */
    public ContentClient catalog;
    public TvTools tvTools;
    public FavoriteMonitor favoriteMonitor;
    /** The playback sleep timer. */
    public SleepTimer sleepTimer = new SleepTimer();
    public ConnectivityManager connectivity;
    public NetworkWatcher networkWatcher;
    public ArtworkLoader artworkLoader;
    /** Holds the prepared next episode until startPlayback takes it (PrepareNextRunnable commits it). */
    public SegmentSlot nextEpisodeSlot = new SegmentSlot(new LogTask(3));
    public MediaSession mediaSession;
    /**
     * Three daemon worker threads for runAsync and next-episode preparation. Shut down in
     * releaseResources.
     */
    private ExecutorService background;
    /**
     * Bumped by cancelLoading. A tracked runAsync compares the value it captured with this one
     * before delivering.
     */
    private final AtomicInteger loadGeneration = new AtomicInteger();

    // ---- lifecycle flags ------------------------------------------------------------------
    /** True between onStart and onStop: posted work only touches the screen while started. */
    public boolean started;
    /** True between onPause and onResume. */
    public boolean isPaused;
    /** Set while a playback recovery is scheduled; MainActivityTask 3 clears it when it runs. */
    public boolean recoveryScheduled;

    // ---- catalog state --------------------------------------------------------------------
    public String currentCategory = "catalog";
    public int categoryId = CATEGORY_HOME;
    public String currentSeriesId;
    public int pageIndex = 1;
    /** The series whose detail is loading or shown, so a late detail result for another is dropped. */
    public Series currentRequest;
    public String focusTag = "";
    public List episodeList = EmptyList.INSTANCE;
    public boolean hasNextPage;
    public ComicRanking episodeSource;
    /** Browse tab (0 ranking, 1 search) and its list page. */
    public int tabIndex;
    public int currentPage = 1;
    public String keyword = "";
    /** The browse list last shown, so coming back to the tab shows it without a reload. */
    public CatalogState savedState;
    /**
     * Keyed by browse tab index: the focusTag that tab had when the user left it.
     */
    public final HashMap<Integer, String> savedFocus = new HashMap<>();
    public final HashMap<Integer, Integer> savedScroll = new HashMap<>();
    /** The favorite-update count the home list was last drawn with (MainActionTask 10). */
    public int selectedTab = -1;
    /** Episode-count labels of the favorites list by series id, refreshed by MainActionTask 10. */
    public final LinkedHashMap<String, TextView> episodeCache = new LinkedHashMap<>();
    public boolean detailOpen;
    /** True when the home hot list came from the local cache (logged by HomeDisplayLogTask). */
    public boolean homeFromCache;
    public long homeLoadStartMs;
    public Throwable loadError;
    /** What the key of the list data in episodeList is (category/section/tab/page), to avoid reloads. */
    private String shownListKey = "";

    // ---- views ----------------------------------------------------------------------------
    private FrameLayout rootView;
    private FrameLayout catalogRoot;
    /** Above 0 while this class rebuilds views: focus the rebuild moves to the sidebar switches nothing. */
    private int rebuilding;
    private LinearLayout sidebar;
    private LinearLayout contentArea;
    public HomeScreen header;
    /** Holds the home screen; ResultHandler clears it before renderGrid redraws the home. */
    private LinearLayout homeHolder;
    public final ArrayList<TextView> sidebarViews = new ArrayList<>();
    /** The browse tab buttons by tab index. */
    public final LinkedHashMap<Integer, TextView> menuViews = new LinkedHashMap<>();
    /** The buttons above a list (paging and actions); ErrorHandler focuses the last one. */
    public ArrayList<View> navViews = new ArrayList<>();
    public TextView sourceLabel;
    public EditText searchInput;
    public TextView favoriteCountLabel;
    public TextView filterButton;
    /** The "管理观看记录" button: the anchor that record dialogs hand focus back to. */
    public TextView genreText;
    private LinearLayout listContainer;
    private HeaderView infoPanel;
    private ScrollView pageScroll;
    /** The detail page's synopsis button (MessageTask kind 8 scrolls it into view). */
    public TextView synopsisButton;
    public int backgroundColor = Theme.SURFACE;
    public int colorAccent2 = Theme.ACCENT;

    // ---- detail / playback state ----------------------------------------------------------
    public Detail playlist;
    public int currentEpisode;
    public int episodePage;
    /** Whether the series being opened should play fullscreen (openSeries' third argument). */
    public boolean isActive = true;
    public ExoPlayerImpl player;
    public PlayerView playerView;
    /** The listener PlayerSetupTask registered last on the player. */
    public PlaybackListener playbackListener;
    /** The stream the player reads now. */
    public EpisodeStream stream;
    public Object lastError;
    /** Generation of the current playback; a listener of an older one is ignored. */
    public int playbackGeneration;
    /** The user wants the episode playing (cleared by pause, by the end or by the sleep timer). */
    public boolean wantsPlayback;
    public boolean isFullscreen;
    public boolean hasError;
    public boolean autoRetryActive = true;
    public final RetryCounter recoveryAttempts = new RetryCounter();
    /** The resume position of the current episode: where a retry or recovery starts. */
    public long resumePositionMs;
    public boolean lastPlayWhenReady;
    /** A seek to apply once the player exists (MainActivityTask 5). */
    public Long pendingSeekMs;
    public long readyAtMs;
    public boolean controlsVisible;
    public boolean controlsLocked;
    public boolean playerReady;
    public boolean playbackEnded;
    /**
     * Raised by each requestPlayerFocus and handed to its PlayerFocusTask, so an earlier task can
     * tell a later request exists.
     */
    public int focusRequestId;
    /** The pending player focus task (PlayerFocusTask clears it when it runs). */
    public PlayerFocusTask pendingFocusTask;
    public EpisodePicker episodePicker;
    public AlertDialog dialog;
    public FrameLayout playerRoot;
    public View hudLayout;
    public TextView playbackText;
    public LinearLayout controls;
    private TextView playButton;
    private TextView moreButton;
    private LinearLayout errorActions;
    /**
     * One instance, so removeCallbacks always matches what postDelayed queued.
     */
    private final Runnable hideHudTask = new MainActivityTask(this, 4);
    /**
     * A method reference makes a new object each time it is evaluated. Holding one here lets
     * removeCallbacks match the posted tick.
     */
    private final Runnable progressTick = this::onProgressTick;
    /**
     * A playback position, not clock time. The tick saves again once the position is 10 s away
     * from it.
     */
    private long lastProgressSaveMs;

    // =====================================================================================
    // Lifecycle
    // =====================================================================================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen TV layout: no title bar.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        // Start time for the first-home log in HomeDisplayLogTask.
        homeLoadStartMs = SystemClock.elapsedRealtime();
        setRequestedOrientation(DEFAULT_ORIENTATION);
        mainHandler = new Handler(Looper.getMainLooper());
        // At most three tasks run at once and more wait in the queue. Daemon threads do not keep
        // the process alive.
        background = Executors.newFixedThreadPool(3, runnable -> {
            Thread thread = new Thread(runnable, "hongguotv-main-io");
            thread.setDaemon(true);
            return thread;
        });
        // The base address is a setting: the string resource, unless the launch points it elsewhere
        // (the tests and the start command point it at the content stand-in).
        String baseUrl = getIntent() != null ? getIntent().getStringExtra("base_url") : null;
        // A missing or blank extra falls back to the string resource.
        if (baseUrl == null || baseUrl.trim().isEmpty()) baseUrl = getString(R.string.base_url);
        catalog = new ContentClient(baseUrl);
        // tvTools must exist before buildShell, which sizes every view through tvTools.dp. The
        // library must exist before FavoriteMonitor, which takes it.
        tvTools = new TvTools(this);
        artworkLoader = new ArtworkLoader(this);
        library = new Library(this);
        favoriteMonitor = new FavoriteMonitor(library, catalog, new MainActionTask(this, 10));
        buildShell();
        connectivity = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        networkWatcher = new NetworkWatcher(this);
        try {
            connectivity.registerDefaultNetworkCallback(networkWatcher);
        } catch (RuntimeException e) {
            // Some boxes refuse the callback; playback recovery then waits for a manual retry.
            Log.w(TAG, "Network callback unavailable", e);
            networkWatcher = null;
        }
        setupMediaSession();
        // Focus starts on the first sidebar item (home). The first home render or hot list may
        // move it into the content.
        sidebarViews.get(0).requestFocus();
        // Kind 0 shows "正在读取本机记录…" and starts the library load.
        new MainActionTask(this, 0).invoke();
    }

    @Override
    protected void onStart() {
        super.onStart();
        started = true;
        // A library that finished loading while stopped (ClearHistoryAction 1 skipped) is shown now.
        if (library != null && library.hasData() && !homeShownOnce && "catalog".equals(currentCategory)) {
            renderScreen(true, true);
        } else if (library != null && !library.hasData() && loadError != null && "catalog".equals(currentCategory)) {
            // A load that failed while stopped was only stored (PlayerEventHandler's default kind): shown now, with its retry.
            new PlayerEventHandler(this, 6).invoke(loadError);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        // Favorites are checked again when the catalog comes back (MainActivityTask 1).
        if (library != null && library.hasData()) mainHandler.post(new MainActivityTask(this, 1));
        // Resumes only what onPause paused: the user still wants playback, there is no error, and
        // the episode picker is closed.
        if ("player".equals(currentCategory) && player != null && wantsPlayback && !hasError && episodePicker == null) {
            enginePlay(true);
        }
    }

    @Override
    protected void onPause() {
        // Leaving the screen pauses playback but keeps the wish to play (wantsPlayback) for onResume.
        isPaused = true;
        if (player != null && "player".equals(currentCategory)) {
            // Saved before pausing, while the engine position is still the live one.
            saveProgress(false);
            enginePlay(false);
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        started = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // MainActionTask's default kind is the release.
        new MainActionTask(this, -1).invoke();
        super.onDestroy();
    }

    /** Stops every loader, timer and callback and releases the player; MainActionTask's default kind. */
    public void releaseResources() {
        // Removed first, so no posted task runs against what is released below.
        mainHandler.removeCallbacksAndMessages(null);
        cancelLoading();
        cancelPreloads();
        // Saved before releasePlayer, because saveProgress reads the player that releasePlayer
        // drops.
        if (player != null) saveProgress(false);
        releasePlayer();
        if (tvTools != null) tvTools.dismissActive();
        if (favoriteMonitor != null) favoriteMonitor.stop();
        if (networkWatcher != null && connectivity != null) {
            try {
                connectivity.unregisterNetworkCallback(networkWatcher);
            } catch (RuntimeException ignored) {
                // Already unregistered.
            }
            networkWatcher = null;
        }
        if (mediaSession != null) {
            mediaSession.setActive(false);
            mediaSession.release();
            mediaSession = null;
        }
        if (artworkLoader != null) {
            artworkLoader.clear(false);
            // MessageTask 7 shuts the artwork client's HTTP pools down, as MainActivityTask 2 does the content client's.
            new app.player2.MessageTask(7, artworkLoader.httpClient).run();
        }
        // shutdownNow interrupts running work, and queued tasks never start.
        if (background != null) background.shutdownNow();
        // Pending library writes are flushed before the process may go.
        if (library != null) library.close();
        // MainActivityTask 2 shuts the content client's HTTP pools down.
        if (catalog != null) new MainActivityTask(this, 2).run();
    }

    // =====================================================================================
    // Static default-argument forms (the trailing mask tells which arguments take their default)
    // =====================================================================================

    /** renderScreen(reload = false, takeFocus = true). */
    public static void renderScreen(MainActivity activity, boolean reload, int mask) {
        // Bit 1 makes reload default to false. takeFocus is always true here.
        if ((mask & 1) != 0) reload = false;
        activity.renderScreen(reload, true);
    }

    /** loadPage(load = true, append = false). */
    public static void loadPage(MainActivity activity, boolean load, int mask) {
        // Bit 1 makes load default to true. append is always false here.
        if ((mask & 1) != 0) load = true;
        activity.loadPage(load, false);
    }

    /** renderGrid(container, sidebarFocused, keepFocus, emptyText = "这里还没有内容"). */
    public static void renderGrid(MainActivity activity, LinearLayout container, boolean sidebarFocused, boolean keepFocus, int mask) {
        if ((mask & 1) != 0) sidebarFocused = false;
        if ((mask & 2) != 0) keepFocus = false;
        // A browse list (ranking or search) that came back empty found nothing.
        activity.renderGrid(container, sidebarFocused, keepFocus, activity.categoryId == CATEGORY_BROWSE ? "没有找到相关内容" : "这里还没有内容");
    }

    /** startPlayback(index, position = 0, fullscreen = as now / true from the detail, recovering = false). */
    public static void startPlayback(MainActivity activity, int index, long position, boolean fullscreen, int mask) {
        // Bit 2 makes position default to 0 and bit 4 makes fullscreen default to
        // defaultFullscreen(). Mask 6 plays index from its start in the current layout. recovering
        // is always false, so the retry count resets.
        if ((mask & 2) != 0) position = 0L;
        if ((mask & 4) != 0) fullscreen = activity.defaultFullscreen();
        activity.startPlayback(index, position, fullscreen, false);
    }

    /** openSeries(series, autoplay = false, fullscreen = true). */
    public static void openSeries(MainActivity activity, Series series, boolean autoplay, int mask) {
        // Bit 2 makes autoplay default to false. fullscreen is always true here.
        if ((mask & 2) != 0) autoplay = false;
        activity.openSeries(series, autoplay, true);
    }

    /**
     * Sleep timer ran out (PlaybackListener, at an episode's end, after it saved the episode as
     * finished): stop there and say so on the HUD. Marked ended, so play starts the episode again
     * and the HUD refresh keeps the message.
     */
    public static void applySleepTimer(MainActivity activity) {
        activity.sleepTimer.cancel();
        activity.wantsPlayback = false;
        activity.playbackEnded = true;
        activity.enginePlay(false);
        activity.updatePlayButton();
        activity.showControls(true);
        if (activity.playbackText != null) activity.playbackText.setText("定时停止已到，已暂停播放");
        activity.updateMediaSession();
    }

    /** Sidebar and action buttons: focus colours; a focused sidebar item opens its category. */
    public static void onNavFocus(View view, MainActivity activity, boolean primary, boolean focused) {
        activity.styleNav(view, primary, focused);
        Object tag = view.getTag();
        // Not under a detail: the page it was opened from stays (OK on the item opens its category).
        if (primary && focused && activity.rebuilding == 0 && tag instanceof Integer && (Integer) tag != activity.categoryId
                && !"detail".equals(activity.currentCategory)) {
            // Moving along the sidebar shows the focused category; posted so the focus change
            // completes before the content is rebuilt.
            int target = (Integer) tag;
            // An earlier pending switch is removed, so sliding across several items rebuilds only
            // for the last one.
            activity.mainHandler.removeCallbacks(activity.pendingNavSwitch);
            activity.pendingNavTarget = target;
            activity.mainHandler.post(activity.pendingNavSwitch);
        }
    }

    /** Sidebar item colours: focused, selected category, or plain. */
    private void styleNav(View view, boolean primary, boolean focused) {
        Object tag = view.getTag();
        boolean selected = primary && tag instanceof Integer && (Integer) tag == categoryId;
        int fill = focused ? Theme.SURFACE_VARIANT : (selected ? Theme.SURFACE : Theme.BACKGROUND);
        view.setBackground(Theme.rounded(Theme.INSTANCE, this, fill, focused ? Theme.ACCENT : 0, 8));
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(focused || selected ? Theme.TEXT_PRIMARY : Theme.TEXT_SECONDARY);
        }
    }

    private int pendingNavTarget = -1;
    private final Runnable pendingNavSwitch = () -> {
        View focus = getCurrentFocus();
        // Runs only if focus is still on the target sidebar item when the post arrives. Focus that
        // moved on cancels the switch.
        if (pendingNavTarget >= 0 && focus != null && Integer.valueOf(pendingNavTarget).equals(focus.getTag())
                && sidebarViews.contains(focus)) {
            new ActivityActionTask(pendingNavTarget, 1, this).invoke();
        }
    };

    /** Browse tabs: a focused tab shows its list (kind = tab index). */
    public static void onTabFocus(TextView view, MainActivity activity, int kind, boolean focused) {
        boolean selected = kind == activity.tabIndex;
        view.setBackground(Theme.rounded(Theme.INSTANCE, activity, focused ? Theme.SURFACE_VARIANT : Theme.SURFACE,
                focused ? Theme.ACCENT : (selected ? Theme.BORDER : 0), 8));
        view.setTextColor(focused || selected ? Theme.TEXT_PRIMARY : Theme.TEXT_SECONDARY);
        if (focused && !selected) {
            // Posted: the tab row is rebuilt by the switch, which must not happen inside its own focus callback.
            activity.mainHandler.post(() -> {
                if (view.hasFocus()) activity.selectBrowseTab(kind);
            });
        }
    }

    // =====================================================================================
    // Background work
    // =====================================================================================

    /**
     * Runs work off the main thread and hands its result (ActionTask kind 2) or its failure (kind 3)
     * back on the main thread. A result that arrives after {@link #cancelLoading} is dropped when
     * tracked is set.
     */
    public Future<?> runAsync(Function0 work, Function1 onSuccess, Function1 onError, boolean tracked) {
        // Captured on the calling thread at submit time. A cancelLoading between submit and
        // delivery makes the result stale.
        final int generation = loadGeneration.get();
        return background.submit(() -> {
            Object result;
            try {
                result = work.invoke();
            } catch (Throwable problem) {
                // Errors as well as exceptions reach onError, since a non-Exception is wrapped
                // into a RuntimeException.
                Exception error = problem instanceof Exception ? (Exception) problem : new RuntimeException(problem);
                mainHandler.post(() -> {
                    // An untracked load always delivers. A tracked one delivers only if no
                    // cancelLoading ran since submit.
                    if (!tracked || generation == loadGeneration.get()) new ActionTask(onError, error, 3).invoke();
                });
                return;
            }
            mainHandler.post(() -> {
                if (!tracked || generation == loadGeneration.get()) {
                    new ActionTask(onSuccess, result, 2).invoke();
                } else if (result instanceof EpisodeStream) {
                    // A stream nobody will take is closed (ValueTask's default kind).
                    new ValueTask(1, result).invoke();
                }
            });
        });
    }

    /** Drops the results of every tracked load in flight. */
    public void cancelLoading() {
        loadGeneration.incrementAndGet();
    }

    // =====================================================================================
    // Start: the local library
    // =====================================================================================

    /** Loads the local library on its own thread; the home follows (ClearHistoryAction 1). */
    public void loadData() {
        loadError = null;
        library.load(new ClearHistoryAction(this, 1), new PlayerEventHandler(this, 6));
    }

    // =====================================================================================
    // Catalog shell: sidebar + content area
    // =====================================================================================

    private void buildShell() {
        rootView = new FrameLayout(this);
        rootView.setBackgroundColor(Theme.BACKGROUND);
        // The content comes first in the tree: focus that a rebuild drops falls into the new
        // content before the sidebar. The sidebar still sits on the left by its own width.
        catalogRoot = new FrameLayout(this);
        catalogRoot.setPadding(tvTools.dp(24), tvTools.dp(20), tvTools.dp(24), tvTools.dp(12));
        sidebar = new LinearLayout(this);
        sidebar.setOrientation(LinearLayout.VERTICAL);
        TextView brand = new TextView(this);
        brand.setText(getString(R.string.app_name));
        brand.setTextSize(22f);
        brand.setTextColor(Theme.ACCENT);
        brand.setTypeface(Typeface.DEFAULT_BOLD);
        brand.setPadding(tvTools.dp(8), 0, 0, tvTools.dp(18));
        sidebar.addView(brand);
        for (int i = 0; i < CATEGORY_IDS.length; i++) {
            TextView item = new TextView(this);
            item.setText(CATEGORY_TITLES[i]);
            // The tag is the category id. onNavFocus, focusSidebar, switchTab and pendingNavSwitch
            // find items by it.
            item.setTag(CATEGORY_IDS[i]);
            item.setTextSize(18f);
            item.setPadding(tvTools.dp(16), tvTools.dp(10), tvTools.dp(16), tvTools.dp(10));
            item.setFocusable(true);
            item.setOnFocusChangeListener(new FocusHandler(item, this, true));
            final int target = CATEGORY_IDS[i];
            item.setOnClickListener(v -> {
                // A click acts at once, so the pending focus switch is dropped rather than doing
                // the same work twice.
                mainHandler.removeCallbacks(pendingNavSwitch);
                if ("detail".equals(currentCategory)) {
                    // From a detail: leave it for the category's first page.
                    resetState();
                    categoryId = target;
                    // Browse returns to its last list page. Every other category starts on page 1.
                    pageIndex = target == CATEGORY_BROWSE ? currentPage : 1;
                    renderScreen(false, false);
                } else if (categoryId != target) switchTab(target);
                focusContent();
            });
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tvTools.dp(120), ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.bottomMargin = tvTools.dp(6);
            sidebar.addView(item, lp);
            sidebarViews.add(item);
            styleNav(item, true, false);
        }
        contentArea = new LinearLayout(this);
        contentArea.setOrientation(LinearLayout.VERTICAL);
        contentArea.setPadding(tvTools.dp(12), 0, 0, 0);
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(-1, -1);
        // The left margin equals the sidebar's 136 dp width, so the content and sidebar never
        // overlap in the shared FrameLayout.
        contentParams.leftMargin = tvTools.dp(136);
        catalogRoot.addView(contentArea, contentParams);
        catalogRoot.addView(sidebar, new FrameLayout.LayoutParams(tvTools.dp(136), -1, Gravity.START));
        rootView.addView(catalogRoot, new FrameLayout.LayoutParams(-1, -1));
        setContentView(rootView);
    }

    private void refreshSidebar() {
        for (TextView item : sidebarViews) styleNav(item, true, item.hasFocus());
    }

    /**
     * Clears the content area and starts a new page: a vertical column inside a scroll view, with a
     * section header when title is given.
     */
    public LinearLayout createPage(String title) {
        showCatalogShell();
        // Removing the old page drops its focus. rebuilding keeps that lost focus from switching
        // category in onNavFocus.
        rebuilding++;
        try {
            contentArea.removeAllViews();
        } finally {
            rebuilding--;
        }
        // Every per-page view reference is cleared so none points into the removed page. Each
        // render sets again only those its page has.
        episodeCache.clear();
        navViews = new ArrayList<>();
        sourceLabel = null;
        searchInput = null;
        favoriteCountLabel = null;
        filterButton = null;
        genreText = null;
        listContainer = null;
        infoPanel = null;
        menuViews.clear();
        synopsisButton = null;
        pageLabel = null;
        pageScroll = new ScrollView(this);
        pageScroll.setFillViewport(true);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        pageScroll.addView(page, new FrameLayout.LayoutParams(-1, -2));
        // Height 0 with weight 1 makes the scroll view fill the rest of the content area.
        contentArea.addView(pageScroll, new LinearLayout.LayoutParams(-1, 0, 1f));
        if (title != null) addSectionHeader(page, title);
        return page;
    }

    /** Adds a header line (also used alone as a status line, e.g. while the library loads). */
    public TextView addSectionHeader(LinearLayout page, String text) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(20f);
        view.setTextColor(Theme.TEXT_PRIMARY);
        view.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
        view.setPadding(0, tvTools.dp(4), 0, tvTools.dp(10));
        page.addView(view, new LinearLayout.LayoutParams(-1, -2));
        return view;
    }

    private TextView addText(LinearLayout parent, String text, float size, int color) {
        TextView view = new TextView(this);
        view.setText(text);
        view.setTextSize(size);
        view.setTextColor(color);
        view.setPadding(0, tvTools.dp(2), 0, tvTools.dp(6));
        parent.addView(view, new LinearLayout.LayoutParams(-1, -2));
        return view;
    }

    /** A focusable text button with the shared focus background (FocusBackgroundListener kind 2). */
    private TextView makeButton(String text, View.OnClickListener onClick) {
        TextView button = new TextView(this);
        button.setText(text);
        button.setTextSize(16f);
        button.setTextColor(Theme.TEXT_PRIMARY);
        button.setGravity(Gravity.CENTER_VERTICAL);
        button.setPadding(tvTools.dp(16), tvTools.dp(9), tvTools.dp(16), tvTools.dp(9));
        button.setFocusable(true);
        button.setClickable(true);
        button.setBackground(Theme.rounded(Theme.INSTANCE, this, backgroundColor, 0, 8));
        button.setOnFocusChangeListener(new FocusBackgroundListener(button, this, 2));
        if (onClick != null) button.setOnClickListener(onClick);
        return button;
    }

    private LinearLayout addButtonRow(LinearLayout parent) {
        LinearLayout row = new LinearLayout(this);
        row.setOrientation(LinearLayout.HORIZONTAL);
        row.setPadding(0, tvTools.dp(4), 0, tvTools.dp(8));
        parent.addView(row, new LinearLayout.LayoutParams(-1, -2));
        return row;
    }

    private TextView addButton(LinearLayout row, String text, View.OnClickListener onClick) {
        TextView button = makeButton(text, onClick);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.rightMargin = tvTools.dp(10);
        lp.bottomMargin = tvTools.dp(4);
        row.addView(button, lp);
        return button;
    }

    private void showCatalogShell() {
        if (playerRoot != null && "player".equals(currentCategory)) return;
        catalogRoot.setVisibility(View.VISIBLE);
        if (playerRoot != null) playerRoot.setVisibility(View.GONE);
    }

    // =====================================================================================
    // renderScreen: rebuilds the current catalog screen
    // =====================================================================================

    /**
     * Rebuilds the current catalog screen. reload fetches the screen's network data again; without
     * it the data already shown is reused where it still fits. Focus returns to focusTag's item, or
     * to the first item unless the sidebar holds it.
     */
    public void renderScreen(boolean reload, boolean takeFocus) {
        // Nothing is drawn until the library has loaded. The load's callback or onStart draws the
        // screen then.
        if (!library.hasData()) return;
        // The player and the detail page stay up; the catalog is rebuilt when they are left.
        if ("player".equals(currentCategory) || "detail".equals(currentCategory)) return;
        currentCategory = "catalog";
        detailOpen = false;
        boolean sidebarFocused = false;
        // Read before the rebuild, which may move focus.
        for (TextView item : sidebarViews) sidebarFocused |= item.hasFocus();
        // The first home after the library load takes focus from the sidebar item it started on.
        if (!homeShownOnce && categoryId == CATEGORY_HOME) sidebarFocused = false;
        refreshSidebar();
        switch (categoryId) {
            case CATEGORY_HOME:
                // Home has three views: an open section list, hot pages 2+, or the shelves. Only
                // the shelves take focus inside their own render.
                if (currentSeriesId != null) renderSection(currentSeriesId);
                else if (pageIndex >= 2) renderHotPage(reload);
                else renderHome(reload, takeFocus && !sidebarFocused);
                break;
            case CATEGORY_BROWSE:
                renderBrowse(reload);
                break;
            case CATEGORY_FAVORITES:
                renderFavorites();
                break;
            case CATEGORY_HISTORY:
                renderHistory();
                break;
            default:
                renderSettings();
                break;
        }
        // Screens other than the shelves are focused here, unless the sidebar held focus before
        // the rebuild.
        if (takeFocus && !sidebarFocused && categoryId != CATEGORY_HOME) focusContent();
        if (takeFocus && !sidebarFocused && categoryId == CATEGORY_HOME && (currentSeriesId != null || pageIndex >= 2)) focusContent();
        // Focus lost in the rebuild goes back to the sidebar item of the shown category.
        if (getCurrentFocus() == null) focusSidebar();
    }

    /** ActivityActionTask kind 1: switch the sidebar category. */
    public void switchTab(int category) {
        // Asking again for the first page of the shown category does nothing. From a section list
        // or a hot page, the same category still resets to its first page.
        if (categoryId == category && currentSeriesId == null && pageIndex == 1) return;
        categoryId = category;
        currentSeriesId = null;
        currentRequest = null;
        pageIndex = category == CATEGORY_BROWSE ? currentPage : 1;
        focusTag = "";
        // Otherwise loads started by the old category could land in the new page.
        cancelLoading();
        mainHandler.removeCallbacks(pendingNavSwitch);
        // A sidebar that holds focus follows the switch, so its focus names the shown category.
        View focus = getCurrentFocus();
        if (focus != null && sidebarViews.contains(focus) && !Integer.valueOf(category).equals(focus.getTag())) focusSidebar();
        renderScreen(false, false);
    }

    /** MainActionTask 23: back to the home shelves with nothing open. */
    public void resetState() {
        cancelLoading();
        categoryId = CATEGORY_HOME;
        currentSeriesId = null;
        currentRequest = null;
        pageIndex = 1;
        focusTag = "";
        detailOpen = false;
        currentCategory = "catalog";
    }

    private void focusSidebar() {
        for (TextView item : sidebarViews) {
            if (Integer.valueOf(categoryId).equals(item.getTag())) {
                item.requestFocus();
                return;
            }
        }
    }

    /** Focus the item named by focusTag, else the first focusable item of the page. */
    public void focusContent() {
        if (!focusTag.isEmpty()) {
            View tagged = findTagged(contentArea, focusTag);
            // requestFocus can fail, for example on a view not yet focusable. In that case the
            // defaults below are tried.
            if (tagged != null && tagged.requestFocus()) return;
        }
        // On the home shelves, the HomeScreen itself takes focus.
        if (categoryId == CATEGORY_HOME && currentSeriesId == null && pageIndex == 1 && header != null && header.getParent() != null) {
            if (header.requestFocus()) return;
        }
        // A container that is not focusable itself hands the request on to its children.
        if (listContainer != null && listContainer.getChildCount() > 0 && listContainer.requestFocus()) return;
        if (categoryId == CATEGORY_BROWSE && !navViews.isEmpty() && navViews.get(navViews.size() - 1).requestFocus()) {
            // The browse page's first focusable is the 热播榜 tab, and a focused tab opens its list
            // (onTabFocus): while the list loads, focus waits on the pager instead.
            return;
        }
        if (!contentArea.requestFocus()) focusSidebar();
    }

    private static View findTagged(View view, String tag) {
        // Depth-first search that returns the first focusable view whose tag equals tag. Integer
        // tags never match a String.
        if (view.isFocusable() && tag.equals(view.getTag())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findTagged(group.getChildAt(i), tag);
                if (found != null) return found;
            }
        }
        return null;
    }

    // =====================================================================================
    // Home: shelves (HomeScreen) and the hot list refresh
    // =====================================================================================

    private boolean homeShownOnce;
    private boolean homeLoadedOnce;

    private void renderHome(boolean reload, boolean takeFocus) {
        // createPage resets the per-page fields. Its scroll view is then removed, because the home
        // holder fills the content area itself.
        createPage(null);
        contentArea.removeAllViews();
        if (header == null) {
            // Built once and reused across renders. drawHome moves it into each new holder.
            header = new HomeScreen(this, new PlayerEventHandler(this, 0),
                    new BindAction(2, this, MainActivity.class, "bindArtwork", "bindArtwork(Landroid/widget/ImageView;Ljava/lang/String;)V", 0),
                    new BindAction(2, this, MainActivity.class, "showItemMenu", "showItemMenu(Lapp/catalog/Series;Landroid/view/View;)V", 1));
        }
        homeHolder = new LinearLayout(this);
        homeHolder.setOrientation(LinearLayout.VERTICAL);
        contentArea.addView(homeHolder, new LinearLayout.LayoutParams(-1, 0, 1f));
        // The site is asked again on reload, or when another list has replaced the home data in
        // episodeList.
        boolean refresh = reload || !"home".equals(shownListKey);
        // The cache is drawn first so the shelves show at once. refreshHome replaces it when the
        // site answers.
        if (refresh) useCachedHome();
        drawHome(takeFocus);
        if (!homeShownOnce) {
            homeShownOnce = true;
            // Logged once per activity, after the first home draw.
            mainHandler.post(new HomeDisplayLogTask(this, homeLoadStartMs));
        }
        if (refresh) refreshHome();
    }

    /** Shows the home cache of the current content type until the site answers. */
    private void useCachedHome() {
        // The cache is kept per content type. A type without a cache shows an empty hot shelf
        // until the site answers.
        CatalogPage cached = (CatalogPage) library.homeCache.get(library.currentType());
        homeFromCache = cached != null;
        episodeList = cached != null ? cached.items : EmptyList.INSTANCE;
        hasNextPage = cached != null && cached.hasMore;
        episodeSource = null;
        shownListKey = "home";
    }

    private void refreshHome() {
        SearchType type = library.currentType();
        ResultHandler onResult = new ResultHandler(0, 1, this, type, homeHolder, false);
        ErrorHandler onError = new ErrorHandler(0, 1, this, homeHolder);
        // Only the first refresh of the activity may pull focus onto the home.
        boolean first = !homeLoadedOnce;
        homeLoadedOnce = true;
        Function1 logged = value -> {
            // A refresh that got through ends a failure label (ResultHandler may announce instead).
            header.getRefresh().setText("刷新热门");
            Object out = onResult.invoke(value);
            // The first hot list of the session takes focus from the sidebar item the app started on.
            View focus = getCurrentFocus();
            if (first && "catalog".equals(currentCategory) && header.getParent() != null
                    && (focus == null || sidebarViews.contains(focus) || focus == header.getRefresh())) {
                // Only taken when focus is nowhere, on the sidebar or on the refresh button. A
                // user already on a card keeps it.
                header.requestFocus();
            }
            mainHandler.post(new MainActivityTask(this, 0));
            return out;
        };
        // Tracked, so a category switch while the request runs drops its result.
        runAsync(new PageLoader(0, this, 1, type, ""), logged, onError, true);
    }

    private void drawHome(boolean takeFocus) {
        // A view can have only one parent, so the header is detached from the old holder before it
        // is added. rebuilding covers the focus it loses.
        if (header.getParent() != null) {
            rebuilding++;
            try {
                ((ViewGroup) header.getParent()).removeView(header);
            } finally {
                rebuilding--;
            }
        }
        homeHolder.addView(header, new LinearLayout.LayoutParams(-1, -1));
        // selectedTab holds the favorite-update count. Above 0 the refresh button opens the
        // updates list instead of refreshing.
        selectedTab = library.state().tab;
        String focusKey = focusTag;
        header.render(buildEntries(), focusKey, takeFocus, header.columns, null);
        // The refresh button redraws the home from the site.
        header.getRefresh().setOnClickListener(new ActivityClickListener(this, 0));
        if (selectedTab > 0) {
            header.getRefresh().setText("收藏更新 " + selectedTab + " 部 · 按确认查看");
            header.getRefresh().setOnClickListener(v -> openSeries("updates"));
        } else {
            // An announcement (new hot list, favorite updates) goes with the redraw that shows the
            // list; a failed refresh keeps its label until a refresh succeeds.
            String label = header.getRefresh().getText().toString();
            if (label.startsWith("热门已更新") || label.startsWith("收藏更新")) header.getRefresh().setText("刷新热门");
        }
    }

    /** The home shelves: resume, favorite updates, watch later and hot (hidden items left out). */
    public List<Shelf> buildEntries() {
        LibraryState state = library.state();
        Set hidden = state.hiddenIds;
        ArrayList<Shelf> shelves = new ArrayList<>();
        ArrayList<SeriesEntry> resume = new ArrayList<>();
        for (Object item : state.progress) {
            WatchRecord record = (WatchRecord) item;
            // The resume shelf shows the first 20 records of progress.
            if (resume.size() >= 20) break;
            resume.add(new SeriesEntry(record.series, progressLabel(record), true, progressPercent(record)));
        }
        if (!resume.isEmpty()) shelves.add(new Shelf("resume", sectionTitle("resume"), resume, new MainActionTask(this, 1)));
        ArrayList<SeriesEntry> updates = new ArrayList<>();
        for (Series series : library.updatedFavorites()) {
            FavoriteUpdate update = library.favoriteUpdate(series.id);
            // A favorite without an update entry shows 0.
            updates.add(new SeriesEntry(series, "更新 " + (update != null ? update.unseenCount() : 0) + " 集", true, null));
        }
        if (!updates.isEmpty()) shelves.add(new Shelf("updates", sectionTitle("updates"), updates, new MainActionTask(this, 2)));
        ArrayList<SeriesEntry> later = new ArrayList<>();
        // a shelf shows its first 20, as resume does; "查看全部" opens the whole list
        for (Object item : state.laterSeries) if (later.size() < 20) later.add(new SeriesEntry((Series) item, "稍后看", false, null));
        if (!later.isEmpty()) shelves.add(new Shelf("later", sectionTitle("later"), later, new MainActionTask(this, 3)));
        ArrayList<SeriesEntry> hot = new ArrayList<>();
        for (Object item : episodeList) {
            Series series = (Series) item;
            // Hidden ids leave only the hot shelf. Resume, updates and later still show them.
            if (hidden.contains(series.id)) continue;
            hot.add(new SeriesEntry(series, series.badge.isEmpty() ? "热播" : series.badge, false, null));
        }
        // The hot shelf is always added, even when empty.
        shelves.add(new Shelf("hot", sectionTitle("hot"), hot, new MainActionTask(this, 4)));
        return shelves;
    }

    private static String progressLabel(WatchRecord record) {
        // episodeIndex counts from 0, while the label counts from 1.
        String episode = "第 " + (record.episodeIndex + 1) + " 集";
        return record.finished ? "已看完" + episode : "看到" + episode;
    }

    private static Integer progressPercent(WatchRecord record) {
        if (record.duration <= 0) return null;
        // Example: position 90000 of 600000 gives 15. Results are clamped to 0..100, and an
        // unknown duration gives null.
        return (int) Math.max(0, Math.min(100, record.position * 100 / record.duration));
    }

    // =====================================================================================
    // Section lists and paged lists
    // =====================================================================================

    /** MainActionTask 1-4: opens a home section as a list ("resume", "updates", "later", "hot"). */
    public void openSeries(String section) {
        currentSeriesId = section;
        currentRequest = null;
        categoryId = CATEGORY_HOME;
        pageIndex = 1;
        focusTag = "";
        renderScreen(false, true);
    }

    private static String sectionTitle(String key) {
        switch (key) {
            case "resume": return "继续观看";
            case "updates": return "收藏更新";
            case "later": return "稍后看";
            default: return "热门推荐";
        }
    }

    private void renderSection(String key) {
        LinearLayout page = createPage(sectionTitle(key));
        LinearLayout nav = addButtonRow(page);
        navViews.add(addButton(nav, "‹ 返回首页", v -> new MainActionTask(this, 23).invoke()));
        ArrayList<Series> items = new ArrayList<>();
        LibraryState state = library.state();
        switch (key) {
            case "resume":
                for (Object item : state.progress) items.add(((WatchRecord) item).series);
                break;
            case "updates":
                items.addAll(library.updatedFavorites());
                break;
            case "later":
                for (Object item : state.laterSeries) items.add((Series) item);
                break;
            default: {
                CatalogPage cached = (CatalogPage) library.homeCache.get(library.currentType());
                // If episodeList still holds the home data it is used; otherwise the cached page
                // of the current type.
                List source = "home".equals(shownListKey) ? episodeList : (cached != null ? cached.items : EmptyList.INSTANCE);
                for (Object item : source) if (!state.hiddenIds.contains(((Series) item).id)) items.add((Series) item);
                // The hot list continues on the catalog's page 2.
                navViews.add(addButton(nav, "下一页 ›", v -> new MainActionTask(this, 28).invoke()));
                break;
            }
        }
        episodeList = items;
        hasNextPage = false;
        episodeSource = null;
        // Leaving "home" here makes the next home render load again, since episodeList no longer
        // holds the home data.
        if (!"hot".equals(key)) shownListKey = "section:" + key;
        addListArea(page);
        renderGrid(listContainer, true, true, "这里还没有内容");
    }

    /** The info panel and the grid container of a list page. */
    private void addListArea(LinearLayout page) {
        infoPanel = new HeaderView(this);
        page.addView(infoPanel, new LinearLayout.LayoutParams(-1, -2));
        listContainer = new LinearLayout(this);
        listContainer.setOrientation(LinearLayout.VERTICAL);
        page.addView(listContainer, new LinearLayout.LayoutParams(-1, -2));
    }

    /** Home pages 2+: the site's hot catalog, paged with MainActionTask 26/27. */
    private void renderHotPage(boolean reload) {
        LinearLayout page = createPage("热门推荐 · 第 " + pageIndex + " 页");
        LinearLayout nav = addButtonRow(page);
        navViews.add(addButton(nav, "‹ 上一页", v -> new MainActionTask(this, 26).invoke()));
        navViews.add(addButton(nav, "下一页 ›", v -> new MainActionTask(this, 27).invoke()));
        navViews.add(addButton(nav, "回到首页", v -> new MainActionTask(this, 8).invoke()));
        addListArea(page);
        // The key holds the type and the page. The same key without reload redraws the list
        // already held.
        String key = "hot:" + library.currentType().key + ":" + pageIndex;
        if (!reload && key.equals(shownListKey)) {
            renderGrid(listContainer, false, false, "这一页没有内容");
            return;
        }
        shownListKey = key;
        startListLoad(new PageLoader(0, this, pageIndex, library.currentType(), ""), pageIndex, 0, false);
    }

    /** Starts a list load into listContainer with the ResultHandler and ErrorHandler of its page. */
    private void startListLoad(PageLoader loader, int page, int mode, boolean append) {
        // Earlier tracked loads are dropped, so only this page's result lands.
        cancelLoading();
        LinearLayout container = listContainer;
        container.removeAllViews();
        addText(container, "正在加载…", 16f, Theme.TEXT_SECONDARY);
        ResultHandler onResult = new ResultHandler(page, mode, this, loader.searchType, container, append);
        ErrorHandler onError = new ErrorHandler(page, mode, this, container);
        // The tab is read when the load starts, so the saved state belongs to the tab the load was
        // made for.
        int tab = tabIndex;
        Function1 done = value -> {
            Object out = onResult.invoke(value);
            if (categoryId == CATEGORY_BROWSE) {
                CatalogPage result = (CatalogPage) value;
                // Browse results are kept so renderBrowse can show them without a reload when the
                // tab is shown again.
                savedState = new CatalogState(page, result.items, result.hasMore, result.ranking);
                savedStateTab = tab;
            }
            return out;
        };
        Function1 failed = problem -> {
            // A failed load clears the key, so the next render loads again instead of reusing the
            // failed list.
            shownListKey = "";
            return onError.invoke(problem);
        };
        currentListFuture = runAsync(loader, done, failed, true);
    }

    private Future<?> currentListFuture;
    private int savedStateTab = -1;

    /** Empties the result list (ActionTask 4 before a content-type switch). */
    public void clearResults() {
        // cancel(true) may interrupt the running list load. Other tracked loads are left alone.
        if (currentListFuture != null) currentListFuture.cancel(true);
        episodeList = EmptyList.INSTANCE;
        savedState = null;
        if (listContainer != null) listContainer.removeAllViews();
        if (infoPanel != null) infoPanel.bind(null, "");
    }

    /**
     * Draws episodeList as a grid of cover tiles into container (the home holder redraws the
     * shelves instead). sidebarFocused or keepFocus leave focus where it is.
     */
    public void renderGrid(LinearLayout container, boolean sidebarFocused, boolean keepFocus, String emptyText) {
        // The home holder draws shelves, not a grid.
        if (container == homeHolder && homeHolder != null) {
            boolean takeFocus = !sidebarFocused && !keepFocus && "catalog".equals(currentCategory);
            shownListKey = "home";
            // A refresh that lands while another page shows only keeps the data for later.
            if (contentArea.indexOfChild(homeHolder) < 0) return;
            drawHome(takeFocus);
            return;
        }
        rebuilding++;
        try {
            container.removeAllViews();
        } finally {
            rebuilding--;
        }
        // The favorite title labels belong to the removed tiles. buildTile fills the map again.
        if (container == listContainer) episodeCache.clear();
        ArrayList<Series> items = new ArrayList<>();
        // Hidden recommendations leave every hot list page, as they leave the home shelf.
        boolean hotPage = categoryId == CATEGORY_HOME && currentSeriesId == null && pageIndex >= 2;
        for (Object item : episodeList) {
            if (!hotPage || !library.state().hiddenIds.contains(((Series) item).id)) items.add((Series) item);
        }
        if (items.isEmpty()) {
            addText(container, emptyText, 16f, Theme.TEXT_SECONDARY);
        }
        View first = null;
        View tagged = null;
        LinearLayout row = null;
        for (int i = 0; i < items.size(); i++) {
            Series series = items.get(i);
            // A row starts at tile 0, 5, 10 and so on.
            if (i % GRID_COLUMNS == 0) {
                row = new LinearLayout(this);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setPadding(0, tvTools.dp(4), 0, tvTools.dp(8));
                container.addView(row, new LinearLayout.LayoutParams(-1, -2));
            }
            LinearLayout tile = buildTile(series, row);
            if (first == null) first = tile;
            // Home card tags ("shelf:id") never equal a bare id, so after a shelf they fall back
            // to the first tile.
            if (series.id.equals(focusTag)) tagged = tile;
        }
        if (episodeSource != null && sourceLabel == null && container == listContainer) {
            // The ranking's source line sits under the list when the page has no label of its own.
            addText(container, episodeSource.updatedText == null ? "" : episodeSource.updatedText, 12f, Theme.TEXT_SECONDARY);
        }
        updatePagingLabel();
        // Only a render allowed to take focus moves it. Otherwise a tagged tile claims focus only
        // when nothing holds it.
        if (!sidebarFocused && !keepFocus && "catalog".equals(currentCategory)) {
            View target = tagged != null ? tagged : first;
            if (target != null) target.requestFocus();
            // A search that found nothing leaves the remote in the field, ready for another word.
            else if (searchInput != null && container == listContainer) searchInput.requestFocus();
        } else if (tagged != null && (getCurrentFocus() == null)) {
            tagged.requestFocus();
        }
    }

    private LinearLayout buildTile(Series series, LinearLayout row) {
        LinearLayout tile = new LinearLayout(this);
        tile.setOrientation(LinearLayout.VERTICAL);
        tile.setPadding(tvTools.dp(6), tvTools.dp(6), tvTools.dp(6), tvTools.dp(6));
        // The tag is the series id, so focusTag and findTagged can find the tile.
        tile.setTag(series.id);
        tile.setFocusable(true);
        tile.setClickable(true);
        tile.setBackground(Theme.rounded(Theme.INSTANCE, this, Theme.SURFACE, 0, 8));
        ImageView image = new ImageView(this);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        image.setBackgroundColor(Theme.SURFACE_VARIANT);
        tile.addView(image, new LinearLayout.LayoutParams(tvTools.dp(132), tvTools.dp(176)));
        TextView title = new TextView(this);
        title.setText(series.title);
        title.setTextSize(14f);
        title.setTextColor(Theme.TEXT_PRIMARY);
        title.setMaxLines(1);
        title.setEllipsize(TextUtils.TruncateAt.END);
        tile.addView(title, new LinearLayout.LayoutParams(tvTools.dp(132), -2));
        TextView status = new TextView(this);
        status.setTextSize(12f);
        status.setTextColor(Theme.TEXT_SECONDARY);
        status.setMaxLines(1);
        status.setEllipsize(TextUtils.TruncateAt.END);
        if (categoryId == CATEGORY_FAVORITES) {
            // MainActionTask 10 rewrites the title line with titleOf once updates are known.
            title.setText(library.titleOf(series.id));
            episodeCache.put(series.id, title);
        }
        // On the comic ranking a ranked series shows its rank and heat.
        RankPosition position = episodeSource == null ? null : (RankPosition) episodeSource.positions.get(series.id);
        // A ranked series shows "No.<rank> · <heat>". Others show their progress or badge.
        status.setText(position != null ? "No." + position.rank + " · " + position.heat : shortStatus(series));
        tile.addView(status, new LinearLayout.LayoutParams(tvTools.dp(132), -2));
        tile.setOnClickListener(new MenuClickListener(this, series, 0));
        tile.setOnFocusChangeListener(new MainFocusListener(tile, this, series, image, infoPanel, new Ref.BooleanRef(), pageScroll, row));
        tile.setOnKeyListener(new MainKeyListener(this, series, tile));
        tile.setOnLongClickListener(new MainLongClickListener(this, series, tile));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
        lp.rightMargin = tvTools.dp(10);
        row.addView(tile, lp);
        // Bound last, once the image is in the tree. bindArtwork queues right away only for an
        // attached view, otherwise it waits for attach.
        bindArtwork(image, series.cover);
        return tile;
    }

    private String shortStatus(Series series) {
        WatchRecord record = library.findRecord(series.id);
        if (record != null) return progressLabel(record);
        return series.badge;
    }

    private TextView pageLabel;

    private void updatePagingLabel() {
        if (pageLabel != null) pageLabel.setText("第 " + pageIndex + " 页" + (hasNextPage ? "" : " · 已到最后一页"));
    }

    // =====================================================================================
    // Browse: ranking and search (loadPage)
    // =====================================================================================

    private void renderBrowse(boolean reload) {
        LinearLayout page = createPage(null);
        LinearLayout tabs = addButtonRow(page);
        for (int i = 0; i < BROWSE_TABS.length; i++) {
            TextView tab = addButton(tabs, BROWSE_TABS[i], null);
            tab.setTag("tab:" + i);
            final int index = i;
            tab.setOnClickListener(v -> selectBrowseTab(index));
            tab.setOnFocusChangeListener(new TextFocusHandler(tab, this, i));
            // Styles the tab at once as unfocused. The selected tab shows its border.
            onTabFocus(tab, this, i, false);
            menuViews.put(i, tab);
        }
        // Content type switch: ActionTask 4 reloads with the typed keyword.
        typeButtons.clear();
        for (Object entry : SearchType.entries) {
            SearchType type = (SearchType) entry;
            String label = (type == library.currentType() ? "● " : "") + type.label;
            typeButtons.put(type, addButton(tabs, label, new ClickHandler(new ActionTask(this, type, 4), 0)));
        }
        if (tabIndex == 1) {
            LinearLayout searchRow = addButtonRow(page);
            searchInput = new EditText(this);
            searchInput.setSingleLine(true);
            searchInput.setHint("输入片名，按确认搜索");
            searchInput.setText(keyword);
            searchInput.setTextColor(Theme.TEXT_PRIMARY);
            searchInput.setHintTextColor(Theme.TEXT_SECONDARY);
            searchInput.setInputType(InputType.TYPE_CLASS_TEXT);
            searchInput.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchInput.setTag("search-input");
            searchInput.setOnEditorActionListener(new SearchEditorListener(searchInput, this));
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tvTools.dp(320), -2);
            lp.rightMargin = tvTools.dp(10);
            searchRow.addView(searchInput, lp);
            addButton(searchRow, "搜索", new ClickHandler(new ActionTask(searchInput, this, 5), 0));
            addButton(searchRow, "手机输入", v -> tvTools.showPhoneInput(v, new PlayerEventHandler(this, 4)));
            List searches = library.state().searches;
            if (!searches.isEmpty()) {
                LinearLayout recent = addButtonRow(page);
                TextView label = new TextView(this);
                label.setText("最近搜索：");
                label.setTextColor(Theme.TEXT_SECONDARY);
                recent.addView(label);
                int shown = 0;
                for (Object item : searches) {
                    // At most 8 recent searches are shown.
                    if (shown++ >= 8) break;
                    RecentSearch search = (RecentSearch) item;
                    addButton(recent, search.query, v -> submitSearch(search.query, search.type));
                }
                TextView clear = addButton(recent, "清空", null);
                clear.setOnClickListener(new ClickHandler(new ActionTask(this, clear, 6), 0));
            }
        } else {
            sourceLabel = addText(page, "来源：红果漫剧热播榜", 12f, Theme.TEXT_SECONDARY);
        }
        LinearLayout nav = addButtonRow(page);
        navViews.add(addButton(nav, "‹ 上一页", v -> new MainActionTask(this, 26).invoke()));
        navViews.add(addButton(nav, "下一页 ›", v -> new MainActionTask(this, 27).invoke()));
        pageLabel = addText(nav, "", 14f, Theme.TEXT_SECONDARY);
        addListArea(page);
        // Paging (MainActionTask 24-27) moves pageIndex; the browse list pages with currentPage.
        if (pageIndex < 1) pageIndex = 1;
        currentPage = pageIndex;
        CatalogState saved = savedState;
        // The saved list is reused only without reload, for the same tab and the same page.
        if (!reload && saved != null && savedStateTab == tabIndex && saved.page == currentPage) {
            String focus = savedFocus.get(tabIndex);
            if (focus != null && focusTag.isEmpty()) focusTag = focus;
            // The saved page goes through the load's own result handler (list fields, source label,
            // grid); append = true keeps focus where it is.
            new ResultHandler(currentPage, tabIndex, this, library.currentType(), listContainer, true)
                    .invoke(new CatalogPage(new ArrayList(saved.items), saved.hasMore, saved.ranking));
            return;
        }
        // The ranking always loads. The search loads only with a keyword; otherwise the hint
        // shows.
        loadPage(tabIndex == 0 || !keyword.trim().isEmpty(), false);
    }

    /** The content type buttons of the browse page. */
    private final LinkedHashMap<SearchType, TextView> typeButtons = new LinkedHashMap<>();

    /** A browse tab was chosen: keep its focus for later and show the other list. */
    public void selectBrowseTab(int tab) {
        if (tab == tabIndex) return;
        // The old tab's focus is kept for when that tab is chosen again.
        savedFocus.put(tabIndex, focusTag);
        tabIndex = tab;
        currentPage = 1;
        pageIndex = 1;
        focusTag = "";
        savedState = null;
        cancelLoading();
        View focused = getCurrentFocus();
        // If a tab held focus before the rebuild, the new tab button takes it, so a remote moving
        // across the tabs stays on them.
        boolean keepTabFocus = focused != null && focused.getTag() != null && focused.getTag().toString().startsWith("tab:");
        renderScreen(false, false);
        if (keepTabFocus) {
            TextView tabView = menuViews.get(tab);
            if (tabView != null) tabView.requestFocus();
        }
    }

    /**
     * Loads the browse list for currentPage: the ranking (tab 0: the comic ranking or the category
     * page, by content type) or the search (tab 1). Without load only the hint is shown.
     */
    public void loadPage(boolean load, boolean append) {
        pageIndex = currentPage;
        cancelLoading();
        if (listContainer == null || categoryId != CATEGORY_BROWSE) return;
        if (!load) {
            episodeList = EmptyList.INSTANCE;
            hasNextPage = false;
            listContainer.removeAllViews();
            addText(listContainer, "输入片名后按确认搜索，或用手机输入。", 16f, Theme.TEXT_SECONDARY);
            updatePagingLabel();
            return;
        }
        SearchType type = library.currentType();
        // ActionTask 4 switches the type without a rebuild: the mark moves to the chosen type here.
        for (Map.Entry<SearchType, TextView> entry : typeButtons.entrySet()) {
            entry.getValue().setText((entry.getKey() == type ? "● " : "") + entry.getKey().label);
        }
        // PageLoader mode: 0 for the ranking, 2 for the comic ranking, 1 for the search. The
        // ResultHandler and ErrorHandler get the tab index as their mode.
        int mode = tabIndex == 0 ? (type == SearchType.COMIC ? 2 : 0) : 1;
        shownListKey = "browse:" + tabIndex + ":" + currentPage;
        startListLoad(new PageLoader(mode, this, currentPage, type, keyword), currentPage, tabIndex, append);
    }

    /** Searches keyword in the browse category (the files' search and submitSearch). */
    public void submitSearch(String query, SearchType type) {
        String text = query == null ? "" : query.trim();
        if (text.isEmpty()) return;
        // The player is closed first, because renderScreen draws nothing while the player shows.
        if ("player".equals(currentCategory)) closePlayer(false);
        keyword = text;
        // The type is switched before the search is recorded, so the recent entry carries the type
        // it ran with.
        if (type != library.currentType()) library.selectType(type);
        library.addSearch(text, type);
        categoryId = CATEGORY_BROWSE;
        tabIndex = 1;
        currentPage = 1;
        pageIndex = 1;
        currentSeriesId = null;
        focusTag = "";
        savedState = null;
        currentCategory = "catalog";
        renderScreen(true, true);
    }

    // =====================================================================================
    // Favorites, history, settings
    // =====================================================================================

    private void renderFavorites() {
        LinearLayout page = createPage("我的收藏");
        LinearLayout row = addButtonRow(page);
        // The label reflects a check already running when the page is built.
        filterButton = addButton(row, favoriteMonitor.checking ? "正在检查…" : "检查更新", v -> new MainActionTask(this, 9).invoke());
        navViews.add(filterButton);
        favoriteCountLabel = new TextView(this);
        favoriteCountLabel.setTextColor(Theme.TEXT_SECONDARY);
        // Updates seen since the last round (opened from 收藏更新) count no more.
        if (!favoriteMonitor.checking) favoriteMonitor.summary = favoriteMonitor.describe();
        favoriteCountLabel.setText(favoriteMonitor.summary);
        favoriteCountLabel.setPadding(tvTools.dp(8), tvTools.dp(9), 0, 0);
        row.addView(favoriteCountLabel);
        addListArea(page);
        // A copy, so later changes to the library's favorites do not reach the drawn grid.
        episodeList = new ArrayList<>(library.state().favorites);
        shownListKey = "favorites";
        hasNextPage = false;
        episodeSource = null;
        renderGrid(listContainer, true, true, "还没有收藏，在剧集上按菜单键可以收藏");
    }

    private void renderHistory() {
        LinearLayout page = createPage("观看历史");
        LinearLayout row = addButtonRow(page);
        genreText = addButton(row, "管理观看记录", v -> new MainActionTask(this, 7).invoke());
        navViews.add(genreText);
        addListArea(page);
        ArrayList<Series> items = new ArrayList<>();
        for (Object item : library.state().progress) items.add(((WatchRecord) item).series);
        episodeList = items;
        shownListKey = "history";
        hasNextPage = false;
        episodeSource = null;
        renderGrid(listContainer, true, true, "还没有观看记录");
    }

    private void renderSettings() {
        LinearLayout page = createPage("设置");
        BackupSettings settings = library.state().settings;
        addSettingRow(page, "默认清晰度  ·  " + library.quality() + "P", (tv) -> showQualityMenu(tv, false));
        addSettingRow(page, "默认倍速  ·  " + PlaybackSpeeds.formatSpeed(library.speed()), (tv) -> showSpeedMenu(tv, false));
        addSettingRow(page, "画面模式  ·  " + settings.frame.label, (tv) -> showScreenModeMenu(tv, false));
        addSettingRow(page, "自动播放下一集  ·  " + (library.isAutoNextEnabled() ? "开" : "关"), (tv) -> {
            library.setAutoNext(!library.isAutoNextEnabled());
            tv.setText("自动播放下一集  ·  " + (library.isAutoNextEnabled() ? "开" : "关"));
        });
        addSettingRow(page, "默认内容  ·  " + library.currentType().label, this::showContentTypeMenu);
        int hiddenCount = library.state().hiddenIds.size();
        addSettingRow(page, "恢复已隐藏的热门推荐（" + hiddenCount + "）", (tv) -> {
            library.restoreHidden();
            tv.setText("恢复已隐藏的热门推荐（0）");
            Toast.makeText(this, "已恢复全部热门推荐", Toast.LENGTH_SHORT).show();
        });
        addSettingRow(page, "手机输入搜索", (tv) -> tvTools.showPhoneInput(tv, new PlayerEventHandler(this, 4)));
        addSettingRow(page, "备份与恢复记录", (tv) -> tvTools.showBackupRestore(tv, library.backupJson(), new LibraryMergeAction(this, 0)));
        // On this page the settings row is the anchor that record dialogs return focus to.
        genreText = addSettingRow(page, "管理观看记录", (tv) -> new MainActionTask(this, 7).invoke());
        addSettingRow(page, "清空观看记录", (tv) -> new ClearHistoryAction(this, 0).invoke());
        addSettingRow(page, "下载最新版本", (tv) -> tvTools.showDownloadPage(tv));
        addSettingRow(page, "开源许可", (tv) -> new MainActionTask(this, 17).invoke());
    }

    private interface RowAction {
        void run(TextView view);
    }

    private TextView addSettingRow(LinearLayout page, String text, RowAction action) {
        TextView row = makeButton(text, null);
        row.setOnClickListener(v -> action.run(row));
        // A String tag by position, e.g. "setting:3", so findTagged can find the row by focusTag.
        row.setTag("setting:" + page.getChildCount());
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(tvTools.dp(420), -2);
        lp.bottomMargin = tvTools.dp(6);
        page.addView(row, lp);
        // Only the first row joins navViews.
        if (navViews.isEmpty()) navViews.add(row);
        return row;
    }

    private void showContentTypeMenu(TextView anchor) {
        ArrayList<String> labels = new ArrayList<>();
        for (Object entry : SearchType.entries) labels.add(((SearchType) entry).label);
        TvTools.showChoiceDialog(tvTools, "默认内容", labels, anchor, (Function1) which -> {
            SearchType type = (SearchType) SearchType.entries.get((Integer) which);
            if (type != library.currentType()) {
                library.selectType(type);
                savedState = null;
                // A new type drops the saved browse list and clears shownListKey, so the next list
                // render loads afresh.
                shownListKey = "";
            }
            anchor.setText("默认内容  ·  " + library.currentType().label);
            return Unit.INSTANCE;
        });
    }

    // =====================================================================================
    // Items: menus, status, artwork
    // =====================================================================================

    /** The item menu (MENU key or long press on a card or tile). */
    public void showItemMenu(Series series, View anchor) {
        // A home card's tag is "shelf:id" (as in openSeries): kept so that card gets focus back.
        if (!focusTag.endsWith(":" + series.id)) focusTag = series.id;
        LibraryState state = library.state();
        ArrayList<String> options = new ArrayList<>();
        options.add("播放");
        options.add(library.isFavorite(series.id) ? "取消收藏" : "收藏");
        options.add(state.laterIds.contains(series.id) ? "移出稍后看" : "加入稍后看");
        options.add("查看详情");
        options.add(categoryId == CATEGORY_HISTORY ? "更多记录操作" : "不感兴趣（隐藏）");
        TvTools.showChoiceDialog(tvTools, series.title, options, anchor, new MainActionHandler(this, series, anchor, 0));
    }

    /** The history item menu (MainActionHandler kind 1). */
    public void showEpisodeActions(Series series, View anchor) {
        ArrayList<String> options = new ArrayList<>();
        options.add("继续播放");
        options.add(library.isWatched(series.id) ? "标为未看完" : "标为已看完");
        options.add("删除观看记录");
        TvTools.showChoiceDialog(tvTools, series.title, options, anchor, new MainActionHandler(this, series, anchor, 1));
    }

    /** After an item changed (hidden, later, favorite): keep it focused; reload drops it from the list. */
    public void selectItem(String id, boolean reload) {
        // A home card's tag "shelf:id" is kept, as in showItemMenu.
        if (!focusTag.endsWith(":" + id)) focusTag = id;
        if (!"catalog".equals(currentCategory)) return;
        boolean onHome = categoryId == CATEGORY_HOME && currentSeriesId == null && pageIndex == 1;
        // Home, favorites or a reload rebuild the screen. A paged list only loses the tile of a
        // hidden item.
        if (reload || onHome || categoryId == CATEGORY_FAVORITES) {
            renderScreen(false, true);
        } else {
            // Hiding an item from a paged list drops just that tile.
            if (library.state().hiddenIds.contains(id) && listContainer != null) {
                ArrayList<Object> kept = new ArrayList<>();
                for (Object item : episodeList) if (!((Series) item).id.equals(id)) kept.add(item);
                episodeList = kept;
                renderGrid(listContainer, false, false, "这里还没有内容");
            }
        }
    }

    /** The info panel's status line: progress, favorite, new episodes. */
    public String buildStatusText(Series series) {
        ArrayList<String> parts = new ArrayList<>();
        WatchRecord record = library.findRecord(series.id);
        if (record != null) parts.add(progressLabel(record));
        if (library.isFavorite(series.id)) parts.add("已收藏");
        FavoriteUpdate update = library.favoriteUpdate(series.id);
        if (update != null && update.unseenCount() > 0) parts.add("更新 " + update.unseenCount() + " 集");
        if (library.isWatched(series.id)) parts.add("已看完");
        return TextUtils.join(" · ", parts);
    }

    /** The title the playback metrics label items with. */
    public String itemTitle(Series series) {
        return series == null ? "" : series.title;
    }

    /** Binds a cover image to view through the artwork loader (memory, disk, network). */
    public void bindArtwork(ImageView view, String url) {
        ArtworkLoader loader = artworkLoader;
        ImageLoadRequest old = (ImageLoadRequest) loader.viewRequests.get(view);
        if (old != null) {
            // Same URL in the same loader generation: the existing request is queued again instead
            // of replaced.
            if (old.url.equals(url) && old.generation == loader.generation) {
                loader.enqueue(old);
                return;
            }
            // Otherwise the old request is released before the view gets a new one.
            loader.release(old);
        }
        // Cleared first, so a reused view never shows the previous cover while the new one loads.
        view.setImageDrawable(null);
        if (url == null || url.trim().isEmpty()) return;
        // Earlier binds rank first, so a screen's covers load top to bottom.
        int order = (int) Math.min(Integer.MAX_VALUE, ++loader.sequence);
        ImageLoadRequest request = new ImageLoadRequest(view, loader.generation, url, order);
        loader.viewRequests.put(view, request);
        request.attachListener = new app.player.ViewAttachListener(loader, request);
        request.listener = new ImageLoadListener(loader, request);
        view.addOnAttachStateChangeListener(request.attachListener);
        view.addOnLayoutChangeListener(request.listener);
        // A detached view waits for its attach listener to queue it.
        if (view.isAttachedToWindow()) loader.enqueue(request);
    }

    /** Shows a load error with a retry button in container. */
    public void showError(LinearLayout container, Throwable problem, Function0 retry) {
        container.removeAllViews();
        String message = problem.getMessage();
        // An exception without a message shows its class name instead.
        if (message == null || message.trim().isEmpty()) message = problem.getClass().getSimpleName();
        addText(container, "加载失败：" + message, 16f, Theme.TEXT_PRIMARY);
        if (!hasInternet()) addText(container, "网络未连接，请检查网络后重试。", 14f, Theme.TEXT_SECONDARY);
        LinearLayout row = addButtonRow(container);
        TextView button = addButton(row, "重试", new ClickHandler(retry, 0));
        button.setTag("retry");
        if ("catalog".equals(currentCategory) || "detail".equals(currentCategory)) {
            View focus = getCurrentFocus();
            // A detail that failed to open lost its card's focus to the sidebar: the retry takes it.
            if (focus == null || !sidebarViews.contains(focus) || "detail".equals(currentCategory)) button.requestFocus();
        }
    }

    // =====================================================================================
    // Series detail
    // =====================================================================================

    /**
     * Opens a series: fetches its detail, records the watch and then plays the resume target
     * (autoplay) or shows the detail page (PlaybackResultHandler kind 0).
     */
    public void openSeries(Series series, boolean autoplay, boolean fullscreen) {
        if ("player".equals(currentCategory)) closePlayer(false);
        // A home card's tag is "shelf:id"; it is kept so the card gets focus back.
        if (!focusTag.endsWith(":" + series.id)) focusTag = series.id;
        // accept compares this object by identity, not by id, so even a reopen of the same series
        // drops the older result.
        currentRequest = series;
        isActive = fullscreen;
        currentCategory = "detail";
        detailOpen = true;
        LinearLayout page = createPage(series.title);
        addText(page, "正在加载剧集…", 16f, Theme.TEXT_SECONDARY);
        PlaybackResultHandler onDetail = new PlaybackResultHandler(this, series, autoplay, 0);
        Function1 accept = value -> {
            // A detail for a series the user has already left is dropped.
            if (currentRequest != series) return Unit.INSTANCE;
            return onDetail.invoke(value);
        };
        // Tracked, so a category switch drops the detail. ProgressClearTask kind 1 fetches it off
        // the main thread.
        runAsync(new ProgressClearTask(this, series, 1), accept, new ErrorDialogHandler(this, page, series, autoplay), true);
    }

    /**
     * Shows the detail page of playlist: info, play/continue, restart, favorite, jump, synopsis and
     * the episode grid (20 a page). gridFocus puts focus on the episode grid instead of the play
     * button.
     */
    public void showDetail(boolean gridFocus) {
        Detail detail = playlist;
        if (detail == null) return;
        if ("player".equals(currentCategory)) return;
        currentCategory = "detail";
        detailOpen = true;
        Series series = detail.series;
        LinearLayout page = createPage(null);
        HeaderView info = new HeaderView(this);
        info.bind(series, buildStatusText(series));
        page.addView(info, new LinearLayout.LayoutParams(-1, -2));
        if (!series.description.isEmpty()) {
            TextView description = addText(page, series.description, 14f, Theme.TEXT_SECONDARY);
            description.setMaxLines(3);
            description.setEllipsize(TextUtils.TruncateAt.END);
        }
        ArrayList episodes = detail.episodes;
        int count = episodes.size();
        if (count == 0) {
            addText(page, "暂无可播放的剧集", 16f, Theme.TEXT_PRIMARY);
            // With no episodes there are no buttons to focus, so focus goes to the sidebar.
            focusSidebar();
            return;
        }
        // Clamped into range: 12 with 10 episodes becomes 9.
        currentEpisode = Math.max(0, Math.min(currentEpisode, count - 1));
        WatchRecord record = library.findRecord(series.id);
        // The saved position applies only when the record is for this very episode and not
        // finished.
        long resumeAt = record != null && !record.finished && episodes.get(currentEpisode).equals(record.episodeId) ? record.position : 0L;
        LinearLayout actions = addButtonRow(page);
        // ResumePlaybackTask moves one past a finished record's episode itself: it gets that
        // episode, and the label names the one it plays.
        int recordIndex = record != null ? episodes.indexOf(record.episodeId) : -1;
        // A record whose episode is no longer in the list resumes at currentEpisode.
        int resumeIndex = record != null && record.finished && recordIndex >= 0 ? recordIndex : currentEpisode;
        // Example: a finished record at index 4 of 10 labels episode 6. At the last index it stays
        // at episode 10.
        int playIndex = record != null && record.finished ? Math.min(resumeIndex + 1, count - 1) : resumeIndex;
        String playText = record != null ? "继续播放 第 " + (playIndex + 1) + " 集" : "开始播放";
        TextView play = addButton(actions, playText,
                new ClickHandler(new ResumePlaybackTask(this, false, record, resumeIndex, detail, resumeAt), 0));
        play.setTag("detail-play");
        if (record != null) {
            addButton(actions, "从头播放", new ClickHandler(new ResumePlaybackTask(this, true, record, 0, detail, 0L), 0));
        }
        Ref.ObjectRef favoriteHolder = new Ref.ObjectRef();
        TextView favorite = addButton(actions, library.isFavorite(series.id) ? "已收藏" : "收藏",
                new ClickHandler(new FavoriteUiUpdater(this, detail, favoriteHolder, 0), 0));
        // The holder is filled after addButton, because the listener needs the button that carries
        // it.
        favoriteHolder.element = favorite;
        Ref.ObjectRef jumpHolder = new Ref.ObjectRef();
        TextView jump = addButton(actions, "跳到第…集", new ClickHandler(new FavoriteUiUpdater(this, detail, jumpHolder, 1), 0));
        jumpHolder.element = jump;
        synopsisButton = addButton(actions, "简介", v -> tvTools.showMessage(series.title,
                series.description.isEmpty() ? "暂无简介" : series.description, v));
        // Wraps the styling listener that makeButton set, so the focus colours still apply.
        View.OnFocusChangeListener synopsisStyle = synopsisButton.getOnFocusChangeListener();
        synopsisButton.setOnFocusChangeListener((v, focused) -> {
            synopsisStyle.onFocusChange(v, focused);
            // Brought fully on screen once laid out (MessageTask kind 8).
            if (focused) mainHandler.post(new app.player2.MessageTask(8, this));
        });
        addButton(actions, "更多", v -> showItemMenu(series, v));
        // Pages of 20: 45 episodes make pages 0 to 2.
        int lastPage = (count - 1) / 20;
        episodePage = Math.max(0, Math.min(episodePage, lastPage));
        // The grid opens on episodePage: the current episode when it is on that page, else the page's first.
        int gridIndex = currentEpisode / 20 == episodePage ? currentEpisode : episodePage * 20;
        Function1 onPick = index -> new ResolveStreamTask(this, (Integer) index, library.findRecord(series.id), detail).invoke();
        EpisodeGrid grid = new EpisodeGrid(new DetailHost(this, detail), gridIndex, false, onPick);
        page.addView(grid, new LinearLayout.LayoutParams(-1, -2));
        // The grid pages itself; PAGE/CHANNEL keys page episodePage (MainActionTask 6, ActivityActionTask 0).
        if (gridFocus) {
            if (!grid.requestFocus()) play.requestFocus();
        } else {
            play.requestFocus();
        }
    }

    /** Back from the detail to the catalog, focused on the series. */
    private void leaveDetail() {
        currentRequest = null;
        detailOpen = false;
        currentCategory = "catalog";
        if (playlist != null && !focusTag.endsWith(":" + playlist.series.id)) focusTag = playlist.series.id;
        renderScreen(false, true);
        // A sidebar moved across in the detail names the shown category again.
        if (sidebarViews.contains(getCurrentFocus())) focusSidebar();
    }

    // =====================================================================================
    // Player screen
    // =====================================================================================

    /** Fullscreen unless asked otherwise: kept as it is while the player shows, else fullscreen. */
    private boolean defaultFullscreen() {
        return !"player".equals(currentCategory) || isFullscreen;
    }

    private void buildPlayerUi() {
        // Built once and reused. Later calls only show it.
        if (playerRoot != null) return;
        playerRoot = new FrameLayout(this);
        playerRoot.setBackgroundColor(Color.BLACK);
        playerRoot.setFocusable(true);
        playerRoot.setTag("player");
        playerView = new PlayerView(this);
        playerView.setResizeMode(resizeMode());
        playerRoot.addView(playerView, new FrameLayout.LayoutParams(-1, -1));
        LinearLayout hud = new LinearLayout(this);
        hud.setOrientation(LinearLayout.VERTICAL);
        hud.setPadding(tvTools.dp(28), tvTools.dp(20), tvTools.dp(28), tvTools.dp(12));
        hud.setBackgroundColor(Color.argb(150, 0, 0, 0));
        playbackText = new TextView(this);
        playbackText.setTextColor(Theme.TEXT_PRIMARY);
        playbackText.setTextSize(16f);
        hud.addView(playbackText, new LinearLayout.LayoutParams(-1, -2));
        errorActions = new LinearLayout(this);
        errorActions.setOrientation(LinearLayout.HORIZONTAL);
        errorActions.setVisibility(View.GONE);
        addButton(errorActions, "重试", new ClickHandler(new MainActionTask(this, 19), 0)).setTag("retry");
        addButton(errorActions, "以 720P 重试", new ClickHandler(new MainActionTask(this, 20), 0));
        addButton(errorActions, "停止自动重试", new ClickHandler(new MainActionTask(this, 22), 0));
        hud.addView(errorActions, new LinearLayout.LayoutParams(-1, -2));
        hudLayout = hud;
        playerRoot.addView(hud, new FrameLayout.LayoutParams(-1, -2, Gravity.TOP));
        controls = new LinearLayout(this);
        controls.setOrientation(LinearLayout.HORIZONTAL);
        controls.setGravity(Gravity.CENTER);
        controls.setPadding(tvTools.dp(20), tvTools.dp(10), tvTools.dp(20), tvTools.dp(18));
        controls.setBackgroundColor(Color.argb(150, 0, 0, 0));
        addButton(controls, "上一集", new ClickHandler(new MainActionTask(this, 15), 0));
        playButton = addButton(controls, "暂停", new ClickHandler(new MainActionTask(this, 14), 0));
        playButton.setTag("play-pause");
        addButton(controls, "下一集", new ClickHandler(new MainActionTask(this, 16), 0));
        addButton(controls, "选集", this::showEpisodePicker);
        moreButton = addButton(controls, "更多", v -> showMoreMenu());
        moreButton.setTag("playback-settings");
        addButton(controls, "全屏/小窗", v -> {
            if (isFullscreen) collapsePlayer(); else expandPlayer();
        });
        addButton(controls, "退出播放", new ClickHandler(new MainActionTask(this, 21), 0));
        playerRoot.addView(controls, new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
        // Moving between the controls keeps them up; focus coming back from a closed menu unlocks them.
        for (int i = 0; i < controls.getChildCount(); i++) {
            View button = controls.getChildAt(i);
            View.OnFocusChangeListener styling = button.getOnFocusChangeListener();
            button.setOnFocusChangeListener((v, focused) -> {
                styling.onFocusChange(v, focused);
                if (focused && "player".equals(currentCategory)) {
                    AlertDialog open = tvTools.activeDialog;
                    // Unlocked only when no player menu, episode picker or tools dialog is open.
                    if (dialog == null && episodePicker == null && (open == null || !open.isShowing())) controlsLocked = false;
                    showHudTemporarily();
                }
            });
        }
        rootView.addView(playerRoot, new FrameLayout.LayoutParams(-1, -1));
        // Hidden until showPlayerScreen shows it.
        playerRoot.setVisibility(View.GONE);
    }

    private void showPlayerScreen(boolean fullscreen) {
        buildPlayerUi();
        mainHandler.removeCallbacks(pendingNavSwitch);
        currentCategory = "player";
        detailOpen = true;
        // In windowed mode the catalog stays visible beside the player.
        catalogRoot.setVisibility(fullscreen ? View.GONE : View.VISIBLE);
        playerRoot.setVisibility(View.VISIBLE);
        errorActions.setVisibility(View.GONE);
        if (mediaSession != null) mediaSession.setActive(true);
        // Fullscreen focuses the player surface. Windowed focuses the play button.
        requestPlayerFocus(fullscreen ? playerRoot : playButton, fullscreen);
    }

    /** Posts a PlayerFocusTask; a later request makes an earlier one stale. */
    private void requestPlayerFocus(View view, boolean expand) {
        focusRequestId++;
        Ref.BooleanRef alive = new Ref.BooleanRef();
        alive.element = true;
        PlayerFocusTask task = new PlayerFocusTask(this, alive, focusRequestId, view, expand);
        pendingFocusTask = task;
        // Posted, so focus moves only after the current event has finished.
        mainHandler.post(task::invoke);
    }

    /** The player fills the screen; the controls overlay it when shown. */
    public void expandPlayer() {
        if (playerRoot == null) return;
        isFullscreen = true;
        catalogRoot.setVisibility(View.GONE);
        playerRoot.setLayoutParams(new FrameLayout.LayoutParams(-1, -1));
        // The HUD stays for its timeout; the controls give the picture back.
        if (!hasError && !controlsLocked) controls.setVisibility(View.GONE);
    }

    /** The player shrinks to a window over the right of the screen with its controls shown. */
    public void collapsePlayer() {
        if (playerRoot == null) return;
        isFullscreen = false;
        catalogRoot.setVisibility(View.VISIBLE);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                getResources().getDisplayMetrics().widthPixels * 3 / 5, -1, Gravity.END);
        playerRoot.setLayoutParams(lp);
        showControls(true);
    }

    private String startedEpisodeId;

    /**
     * Plays episode index of playlist from position: resolves the stream off the main thread (the
     * prepared next episode when it is this one), then PlayerSetupTask builds or reuses the engine.
     * recovering keeps the automatic retry count (MainActivityTask 3).
     */
    public void startPlayback(int index, long position, boolean fullscreen, boolean recovering) {
        Detail detail = playlist;
        if (detail == null || detail.episodes.isEmpty()) return;
        int target = Math.max(0, Math.min(index, detail.episodes.size() - 1));
        // A user-started playback resets the retry count and any scheduled recovery. A recovery
        // keeps them.
        if (!recovering) {
            recoveryAttempts.count = 0;
            autoRetryActive = true;
            mainHandler.removeCallbacks(recoveryTask);
            recoveryScheduled = false;
        }
        // An episode that has just ended (auto-next) keeps the finished record its end saved.
        if (player != null && "player".equals(currentCategory) && !hasError && !playbackEnded && controlsVisible && player.getPlaybackState() != 4) {
            saveProgress(false);
        }
        // Paused before the episode changes, so the old stream does not play on.
        if (player != null) enginePlay(false);
        currentEpisode = target;
        episodePage = target / 20;
        resumePositionMs = Math.max(0L, position);
        hasError = false;
        playbackEnded = false;
        playerReady = false;
        controlsVisible = false;
        wantsPlayback = true;
        lastProgressSaveMs = 0L;
        // Inside the player the layout stays as the user set it; fullscreen applies when the player opens.
        if (!"player".equals(currentCategory)) isFullscreen = fullscreen;
        dismissPlayerDialogs();
        showPlayerScreen(isFullscreen);
        // Every stream result and listener of an earlier start compares with this value and does
        // nothing if it differs.
        final int generation = ++playbackGeneration;
        String episodeId = (String) detail.episodes.get(target);
        // The 720P cap serves the restart of the episode it was set on (MainActionTask 20).
        if (!episodeId.equals(startedEpisodeId)) library.setMaxHeight(0);
        startedEpisodeId = episodeId;
        // Taken before the resolve. Any other prepared stream is closed.
        EpisodeStream preloaded = takePreloaded(episodeId);
        boolean reused = player != null;
        long startedAt = SystemClock.elapsedRealtime();
        Ref.BooleanRef readyOnce = new Ref.BooleanRef();
        readyOnce.element = true;
        Ref.BooleanRef firstFrame = new Ref.BooleanRef();
        firstFrame.element = true;
        playbackText.setText(detail.series.title + "  第 " + (target + 1) + " 集 · 正在加载…");
        showHudTemporarily();
        // Captured now, so the start position is fixed while the stream resolves. A seek made
        // before the player exists goes through pendingSeekMs.
        long startAt = resumePositionMs;
        Function1 onStream = value -> {
            EpisodeStream stream = (EpisodeStream) value;
            if (generation != playbackGeneration) {
                // The user moved on while the stream opened.
                new ValueTask(1, stream).invoke();
                return Unit.INSTANCE;
            }
            EpisodeStream old = this.stream;
            new PlayerSetupTask(this, episodeId, startAt, generation, readyOnce, preloaded, reused, startedAt, detail, firstFrame).invoke(stream);
            // The previous stream is closed only after the player has taken the new one.
            if (old != null && old != stream) old.close();
            // A seek asked for before the player existed is applied now.
            mainHandler.post(new MainActivityTask(this, 5));
            mainHandler.removeCallbacks(progressTick);
            // Removed first, so only one tick ever runs.
            mainHandler.postDelayed(progressTick, 1000L);
            updatePlayButton();
            updateMediaSession();
            return Unit.INSTANCE;
        };
        Function1 onFailure = problem -> {
            if (generation == playbackGeneration) new PlayerEventHandler(this, 3).invoke(problem);
            return Unit.INSTANCE;
        };
        // Untracked, so a list's cancelLoading never drops a stream. Staleness is checked with
        // playbackGeneration instead.
        runAsync(new ResolveStreamTask(preloaded, this, episodeId, library.quality()), onStream, onFailure, false);
    }

    /** Takes the prepared next episode when it is this one; any other prepared stream is closed. */
    private EpisodeStream takePreloaded(String episodeId) {
        SegmentSlot slot = nextEpisodeSlot;
        // The slot is shared with the worker that prepares the next episode, so reads and writes
        // hold its lock.
        synchronized (slot) {
            if (slot.current instanceof EpisodeStream && episodeId.equals(slot.key)) {
                EpisodeStream prepared = (EpisodeStream) slot.current;
                slot.current = null;
                slot.key = "";
                // The generation is raised so a preparation started under the old value no longer
                // matches.
                slot.generation++;
                return prepared;
            }
        }
        slot.reset();
        return null;
    }

    /** Drops the prepared next episode and any preparation in flight. */
    public void cancelPreloads() {
        nextEpisodeSlot.reset();
    }

    private void maybePrepareNext(long position, long duration) {
        Detail detail = playlist;
        // Example: in a 600 s episode, preparation starts from 570 s.
        if (detail == null || duration <= 0 || duration - position > PRELOAD_WINDOW_MS) return;
        // No preparation on the last episode or with auto-next off.
        if (currentEpisode >= detail.episodes.size() - 1 || !library.isAutoNextEnabled()) return;
        // Metered or offline networks skip the prefetch.
        if (connectivity != null && (connectivity.isActiveNetworkMetered() || !hasInternet())) return;
        String nextId = (String) detail.episodes.get(currentEpisode + 1);
        long generation;
        SegmentSlot slot = nextEpisodeSlot;
        synchronized (slot) {
            // Already claimed for this episode, so nothing to do.
            if (nextId.equals(slot.key)) return;
        }
        // The old slot is cleared and then claimed for the next id. The generation read here ties
        // the worker's result to this claim.
        slot.reset();
        synchronized (slot) {
            slot.key = nextId;
            generation = slot.generation;
        }
        background.execute(new PrepareNextRunnable(new app.catalog.CancelScope(), this, generation, nextId,
                catalog.client, catalog, nextId, library.quality()));
    }

    /**
     * Once a second while the player shows: HUD text, periodic progress save, next-episode
     * preparation. (A timed sleep takes effect when the episode ends: PlaybackListener.)
     */
    private void onProgressTick() {
        // Stops rescheduling once the player is left. startPlayback posts the tick again.
        if (!"player".equals(currentCategory) || player == null) return;
        long position = enginePosition();
        long duration = engineDuration();
        // controlsVisible is set by PlaybackListener once the engine is ready.
        playerReady = controlsVisible && !hasError;
        if (controlsVisible && !hasError && !playbackEnded) {
            resumePositionMs = position;
            // Saves when the position is 10 s away from the last save in either direction, so a
            // backward seek counts too.
            if (Math.abs(position - lastProgressSaveMs) >= 10000L) saveProgress(false);
            maybePrepareNext(position, duration);
        }
        if (hudLayout.getVisibility() == View.VISIBLE) updatePlaybackText();
        mainHandler.postDelayed(progressTick, 1000L);
    }

    /** Saves the current episode's position (finished at the end) to the watch history. */
    public void saveProgress(boolean finished) {
        Detail detail = playlist;
        if (detail == null || detail.episodes.isEmpty() || player == null) return;
        long duration = engineDuration();
        // A finished episode is saved at its full duration.
        long position = finished ? Math.max(duration, 0L) : getPlaybackPosition();
        // Before the engine is ready, a position of 0 is not saved over the record.
        if (!finished && !controlsVisible && position <= 0L) return;
        String episodeId = (String) detail.episodes.get(Math.min(currentEpisode, detail.episodes.size() - 1));
        library.saveProgress(detail.series, episodeId, currentEpisode, position, duration, finished);
        lastProgressSaveMs = position;
    }

    /** The playback position: the engine's once it plays, else the resume position. */
    public long getPlaybackPosition() {
        if (player != null && controlsVisible && !hasError) return Math.max(0L, enginePosition());
        return resumePositionMs;
    }

    /** True while an episode plays (paging a list then leaves focus where it is). */
    public boolean isPlaying() {
        return player != null && "player".equals(currentCategory) && wantsPlayback && !hasError && !playbackEnded;
    }

    /** Media session play/pause; also the play-pause button. */
    public void setPlaybackActive(boolean play) {
        if (play && (playbackEnded || hasError)) {
            // Play after the end restarts at 0. After an error it retries from the resume
            // position.
            startPlayback(currentEpisode, playbackEnded ? 0L : resumePositionMs, isFullscreen, false);
            return;
        }
        wantsPlayback = play;
        lastPlayWhenReady = play;
        // While paused by onPause or with the episode picker open, the engine stays paused and
        // wantsPlayback keeps the wish.
        if (player != null) enginePlay(play && !isPaused && episodePicker == null);
        if (!play) saveProgress(false);
        updatePlayButton();
        updatePlaybackText();
        showHudTemporarily();
        updateMediaSession();
    }

    /** MainActionTask 14: play/pause; after an error or the end it starts the episode again. */
    public void togglePlayback() {
        // After an end or an error the toggle always means play.
        setPlaybackActive(!wantsPlayback || playbackEnded || hasError);
    }

    public void seekTo(long position) {
        long target = Math.max(0L, position);
        long duration = player != null ? engineDuration() : 0L;
        // Kept 1 s before the end: a seek to 605 s in a 600 s episode lands at 599 s.
        if (duration > 0) target = Math.min(target, Math.max(0L, duration - 1000L));
        resumePositionMs = target;
        if (player == null) {
            // Without a player the seek waits in pendingSeekMs for MainActivityTask 5.
            pendingSeekMs = target;
        } else {
            engineSeek(target);
        }
        updatePlaybackText();
        updateMediaSession();
    }

    /** Media session skip: previous (-1) or next (+1) episode. */
    public void stepEpisode(int delta) {
        Detail detail = playlist;
        if (detail == null) return;
        int target = currentEpisode + delta;
        if (target < 0 || target >= detail.episodes.size()) {
            Toast.makeText(this, delta < 0 ? "已经是第一集" : "已经是最后一集", Toast.LENGTH_SHORT).show();
            return;
        }
        startPlayback(target, 0L, isFullscreen, false);
    }

    /** The episode ended with nothing to follow: stop and offer the controls. */
    public void resetPlayback() {
        playbackEnded = true;
        wantsPlayback = false;
        Detail detail = playlist;
        boolean last = detail == null || currentEpisode >= detail.episodes.size() - 1;
        playbackText.setText("第 " + (currentEpisode + 1) + " 集已播完" + (last ? " · 全剧终" : " · 按“下一集”继续"));
        updatePlayButton();
        showControls(true);
        updateMediaSession();
    }

    /** Leaves the player: to the detail page (toDetail) or to the catalog. */
    public void closePlayer(boolean toDetail) {
        if (playerRoot == null || !"player".equals(currentCategory)) return;
        if (player != null && !playbackEnded && !hasError) saveProgress(false);
        // Raising the generation makes every pending stream result and listener of this playback
        // stale.
        playbackGeneration++;
        mainHandler.removeCallbacks(progressTick);
        mainHandler.removeCallbacks(hideHudTask);
        mainHandler.removeCallbacks(recoveryTask);
        recoveryScheduled = false;
        wantsPlayback = false;
        if (player != null) {
            enginePlay(false);
            engineStop();
        }
        cancelPreloads();
        if (stream != null) {
            stream.close();
            stream = null;
        }
        hasError = false;
        playbackEnded = false;
        controlsLocked = false;
        dismissPlayerDialogs();
        // rebuilding keeps the focus moving to the shown catalog from switching category.
        rebuilding++;
        try {
            playerRoot.setVisibility(View.GONE);
            catalogRoot.setVisibility(View.VISIBLE);
        } finally {
            rebuilding--;
        }
        // Back to the detail only when one is loaded.
        currentCategory = toDetail && playlist != null ? "detail" : "catalog";
        updateMediaSession();
        if (mediaSession != null) mediaSession.setActive(false);
        if ("detail".equals(currentCategory)) {
            showDetail(true);
        } else {
            detailOpen = false;
            renderScreen(false, true);
        }
    }

    private void dismissPlayerDialogs() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (episodePicker != null) {
            episodePicker.dialog.dismiss();
            episodePicker = null;
        }
    }

    private void releasePlayer() {
        if (player != null) {
            engineRelease();
            player = null;
        }
        if (stream != null) {
            stream.close();
            stream = null;
        }
    }

    // ---- HUD and controls -----------------------------------------------------------------

    /** Shows the HUD and schedules it (and the controls) to hide again (MainActivityTask 4). */
    public void showHudTemporarily() {
        if (hudLayout == null) return;
        hudLayout.setVisibility(View.VISIBLE);
        updatePlaybackText();
        // Removed first, so the timeout counts from the last call.
        mainHandler.removeCallbacks(hideHudTask);
        mainHandler.postDelayed(hideHudTask, HUD_TIMEOUT_MS);
    }

    /** Shows the controls bar (focused on play/pause) with the HUD. */
    public void showControls(boolean focus) {
        if (controls == null) return;
        controls.setVisibility(View.VISIBLE);
        errorActions.setVisibility(hasError ? View.VISIBLE : View.GONE);
        showHudTemporarily();
        if (focus) {
            // With an error shown, the first error action (retry) takes focus.
            View target = hasError ? errorActions.getChildAt(0) : playButton;
            target.requestFocus();
        }
    }

    public void hideControls() {
        if (controls == null) return;
        View focus = getCurrentFocus();
        controls.setVisibility(View.GONE);
        if (!hasError) hudLayout.setVisibility(View.GONE);
        controlsLocked = false;
        // Focus inside the hidden bar would be lost, so the player surface takes it.
        if (focus != null && focus != playerRoot && "player".equals(currentCategory)) playerRoot.requestFocus();
    }

    private void updatePlayButton() {
        if (playButton != null) playButton.setText(wantsPlayback && !playbackEnded && !hasError ? "暂停" : "播放");
    }

    /** The HUD line: series, episode, time, speed, quality and the sleep timer. */
    public void updatePlaybackText() {
        if (playbackText == null || hasError || playbackEnded) return;
        Detail detail = playlist;
        if (detail == null) return;
        StringBuilder text = new StringBuilder();
        text.append(detail.series.title).append("  第 ").append(currentEpisode + 1).append('/').append(detail.episodes.size()).append(" 集");
        if (!controlsVisible) {
            text.append(" · 正在缓冲…");
        } else {
            long duration = engineDuration();
            text.append(" · ").append(formatTime(getPlaybackPosition()));
            if (duration > 0) text.append(" / ").append(formatTime(duration));
            if (!wantsPlayback) text.append(" · 已暂停");
        }
        text.append("\n倍速 ").append(PlaybackSpeeds.formatSpeed(library.speed())).append('x')
                .append(" · 清晰度 ").append(library.quality()).append('P');
        if (sleepTimer.isActive()) text.append(" · 定时 ").append(sleepTimer.statusText());
        playbackText.setText(text.toString());
    }

    private static String formatTime(long ms) {
        long seconds = Math.max(0L, ms / 1000L);
        long hours = seconds / 3600;
        // Example: 3725000 ms gives 1:02:05 and 65000 ms gives 01:05.
        if (hours > 0) return String.format(Locale.ROOT, "%d:%02d:%02d", hours, seconds / 60 % 60, seconds % 60);
        return String.format(Locale.ROOT, "%02d:%02d", seconds / 60, seconds % 60);
    }

    // ---- menus ----------------------------------------------------------------------------

    /** The "more" menu: quality, speed, screen mode, sleep timer, back to the start (PlaybackRunnable 0-4). */
    private void showMoreMenu() {
        showControls(false);
        controlsLocked = true;
        Ref.ObjectRef moreRef = new Ref.ObjectRef();
        moreRef.element = moreButton;
        ArrayList<String> options = new ArrayList<>();
        options.add("清晰度 " + library.quality() + "P");
        options.add("倍速 " + PlaybackSpeeds.formatSpeed(library.speed()));
        options.add("画面 " + library.state().settings.frame.label);
        options.add("定时停止 · " + sleepTimer.statusText());
        options.add("回到开头");
        TvTools.showChoiceDialog(tvTools, "播放设置", options, moreButton, new PlaybackSettingsHandler(this, moreRef, 2));
    }

    private void showEpisodePicker(View anchor) {
        Detail detail = playlist;
        if (detail == null) return;
        Ref.BooleanRef showControlsAfter = new Ref.BooleanRef();
        showControlsAfter.element = true;
        controlsLocked = true;
        episodePicker = new EpisodePicker(this, detail, currentEpisode, (TextView) anchor, new PlaybackSettingsHandler(this, showControlsAfter, 1));
        // The tools' own dismiss step (active dialog, focus back to the anchor) runs first.
        app.player.DialogDismissListener toolsDismiss = new app.player.DialogDismissListener(tvTools, episodePicker.dialog, anchor);
        episodePicker.dialog.setOnDismissListener(d -> {
            toolsDismiss.onDismiss(d);
            episodePicker = null;
            controlsLocked = false;
            if (!"player".equals(currentCategory)) return;
            if (wantsPlayback && player != null && !hasError && !isPaused) enginePlay(true);
            if (showControlsAfter.element && anchor.isAttachedToWindow()) {
                anchor.requestFocus();
                showHudTemporarily();
            }
        });
    }

    public void showQualityMenu(TextView anchor, boolean inPlayer) {
        List<Integer> options = Resolutions.resolutions;
        String[] labels = new String[options.size()];
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = options.get(i) + "P";
            if (options.get(i) == library.quality()) checked = i;
        }
        showSettingsDialog(inPlayer ? "清晰度" : "默认清晰度", labels, checked, new SettingsChoiceListener(options, this, anchor, inPlayer), anchor, inPlayer);
    }

    public void showSpeedMenu(TextView anchor, boolean inPlayer) {
        List<Float> options = PlaybackSpeeds.speeds;
        String[] labels = new String[options.size()];
        int checked = -1;
        for (int i = 0; i < labels.length; i++) {
            labels[i] = PlaybackSpeeds.formatSpeed(options.get(i)) + "x";
            if (options.get(i) == library.speed()) checked = i;
        }
        showSettingsDialog(inPlayer ? "倍速" : "默认倍速", labels, checked, new SettingsChoiceListener(this, options, inPlayer, anchor), anchor, inPlayer);
    }

    public void showScreenModeMenu(TextView anchor, boolean inPlayer) {
        List modes = FrameMode.byIndex;
        String[] labels = new String[modes.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = ((FrameMode) modes.get(i)).label;
        PlaybackResultHandler onPick = new PlaybackResultHandler(this, anchor, inPlayer, 1);
        AlertDialog menu = new AlertDialog.Builder(this).setTitle(inPlayer ? "画面" : "画面模式")
                .setItems(labels, (d, which) -> onPick.invoke(which)).create();
        attachDismiss(menu, anchor, inPlayer);
        menu.show();
    }

    private void showSettingsDialog(String title, String[] labels, int checked, android.content.DialogInterface.OnClickListener onPick, TextView anchor, boolean inPlayer) {
        AlertDialog menu = new AlertDialog.Builder(this).setTitle(title).setSingleChoiceItems(labels, checked, onPick).create();
        attachDismiss(menu, anchor, inPlayer);
        menu.show();
    }

    /** In the player the dialog is the activity's (DismissListener); elsewhere focus just returns (CloseOrRefocusListener). */
    private void attachDismiss(AlertDialog menu, TextView anchor, boolean inPlayer) {
        if (inPlayer) {
            controlsLocked = true;
            // As the activity's dialog, dismissPlayerDialogs can close it when the episode changes
            // or the player closes.
            dialog = menu;
            menu.setOnDismissListener(d -> {
                controlsLocked = false;
                new DismissListener(this, anchor, true).onDismiss(d);
            });
        } else {
            menu.setOnDismissListener(new CloseOrRefocusListener(1, anchor));
        }
    }

    /** The player view's resize mode for the saved screen mode. */
    public int resizeMode() {
        return library.state().settings.frame.resizeMode;
    }

    // ---- errors and recovery --------------------------------------------------------------

    private final Runnable recoveryTask = new MainActivityTask(this, 3);

    /** Shows a playback error with retry, 720P retry and stop-auto-retry; recovery waits for the network. */
    public void showPlaybackError(Throwable error) {
        if (!"player".equals(currentCategory)) return;
        // The last good position is kept for the retry before the error state is set.
        if (player != null && controlsVisible && !hasError) {
            long position = enginePosition();
            if (position > 0) resumePositionMs = position;
            saveProgress(false);
        }
        hasError = true;
        playerReady = false;
        if (player != null) enginePlay(false);
        cancelPreloads();
        String message = error.getMessage();
        if (message == null || message.trim().isEmpty()) message = error.getClass().getSimpleName();
        Log.w(TAG, "Playback failed episode=" + (currentEpisode + 1), error);
        // The hint shows only while automatic recovery is on and fewer than 3 attempts were made.
        String hint = autoRetryActive && recoveryAttempts.count < 3 ? "\n网络恢复后会自动重试" : "";
        playbackText.setText("播放失败：" + message + hint);
        updatePlayButton();
        showControls(true);
        updateMediaSession();
        // Recovery is scheduled only while offline. An online failure waits for a manual retry.
        if (autoRetryActive && !hasInternet()) schedulePlaybackRecovery();
    }

    /** Checks again in a moment whether playback can recover (MainActivityTask 3). */
    public void schedulePlaybackRecovery() {
        // At most one recovery is pending at a time.
        if (recoveryScheduled || !autoRetryActive) return;
        recoveryScheduled = true;
        mainHandler.postDelayed(recoveryTask, RECOVERY_DELAY_MS);
    }

    /** MainActionTask 22: no more automatic recovery for this episode. */
    public void stopAutoRetry() {
        autoRetryActive = false;
        recoveryScheduled = false;
        mainHandler.removeCallbacks(recoveryTask);
    }

    /** True when the active network reaches the internet. */
    public boolean hasInternet() {
        ConnectivityManager manager = connectivity;
        // Without a connectivity manager, the network counts as present.
        if (manager == null) return true;
        Network network = manager.getActiveNetwork();
        if (network != null) {
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(network);
            if (capabilities != null) return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        }
        // Fallback when the active network reports no capabilities.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    // ---- media session --------------------------------------------------------------------

    private void setupMediaSession() {
        try {
            mediaSession = new MediaSession(this, "HongguoTV");
            mediaSession.setCallback(new PlaybackMediaSessionCallback(new MainActionTask(this, 11), new MainActionTask(this, 12),
                    new PlayerEventHandler(this, 1), new PlayerEventHandler(this, 2), new MainActionTask(this, 13)));
        } catch (RuntimeException e) {
            Log.w(TAG, "Media session unavailable", e);
            mediaSession = null;
        }
    }

    /** Publishes the playback state and the episode to the media session. */
    public void updateMediaSession() {
        MediaSession session = mediaSession;
        if (session == null) return;
        boolean active = "player".equals(currentCategory) && player != null;
        int state;
        // Not in the player or ended: stopped. Then error, then buffering until the engine is
        // ready; otherwise playing or paused by the user's wish.
        if (!active || playbackEnded) state = PlaybackState.STATE_STOPPED;
        else if (hasError) state = PlaybackState.STATE_ERROR;
        else if (!controlsVisible) state = PlaybackState.STATE_BUFFERING;
        else state = wantsPlayback ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        long actions = PlaybackState.ACTION_PLAY | PlaybackState.ACTION_PAUSE | PlaybackState.ACTION_PLAY_PAUSE
                | PlaybackState.ACTION_SEEK_TO | PlaybackState.ACTION_SKIP_TO_NEXT | PlaybackState.ACTION_SKIP_TO_PREVIOUS
                | PlaybackState.ACTION_STOP;
        session.setPlaybackState(new PlaybackState.Builder().setActions(actions)
                .setState(state, active ? getPlaybackPosition() : 0L, state == PlaybackState.STATE_PLAYING ? library.speed() : 0f).build());
        Detail detail = playlist;
        if (active && detail != null) {
            // The title comes from the metrics label function: the episode label gives the series
            // title, the error label is joined with it ("播放出错 · 剧名").
            String[] title = {detail.series.title};
            SeriesLabelListener titleListener = (series, label) -> title[0] = label;
            new PlaybackMetricsReporter(titleListener, this)
                    .invoke(detail.series, hasError ? "播放出错" : "第 " + (currentEpisode + 1) + " 集");
            session.setMetadata(new MediaMetadata.Builder()
                    .putString(MediaMetadata.METADATA_KEY_TITLE, title[0])
                    .putString(MediaMetadata.METADATA_KEY_DISPLAY_SUBTITLE, "第 " + (currentEpisode + 1) + " 集")
                    .putLong(MediaMetadata.METADATA_KEY_DURATION, Math.max(0L, engineDuration()))
                    .build());
        }
    }

    // ---- the engine (ExoPlayerImpl, the ExoPlayer stand-in) -------------------------------

    private void enginePlay(boolean play) {
        if (player != null) player.setPlayWhenReady(play);
    }

    private long enginePosition() {
        return player != null ? Math.max(0L, player.getCurrentPosition()) : 0L;
    }

    /** The duration, or 0 while unknown. */
    private long engineDuration() {
        // An unknown duration (reported as a value not above 0) reads as 0.
        long duration = player != null ? player.getDuration() : 0L;
        return duration > 0 ? duration : 0L;
    }

    private void engineSeek(long position) {
        if (player != null) player.seekToCurrentItem(5, position);
    }

    private void engineStop() {
        if (player != null) player.stop();
    }

    private void engineRelease() {
        if (player != null) player.release();
    }

    // =====================================================================================
    // Keys
    // =====================================================================================

    /** The focused view of this window's tree (the window's own answer when it has one). */
    @Override
    public View getCurrentFocus() {
        View focus = super.getCurrentFocus();
        if (focus == null && getWindow() != null && getWindow().peekDecorView() != null) {
            // Without window focus (e.g. under a test host) the window reports nothing; the tree still knows.
            focus = getWindow().peekDecorView().findFocus();
        }
        return focus;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int code = event.getKeyCode();
        if (code == KeyEvent.KEYCODE_BACK) {
            // Back acts on key down; its key up is consumed so it does not act twice.
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                // A back press that nothing handles closes the activity.
                if (!handleBack()) finish();
            }
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && "player".equals(currentCategory) && handlePlayerKey(code)) {
            return true;
        }
        if (event.getAction() == KeyEvent.ACTION_DOWN && "detail".equals(currentCategory) && handleDetailKey(code)) {
            return true;
        }
        if (code == KeyEvent.KEYCODE_DPAD_LEFT && "catalog".equals(currentCategory) && leavesForSidebar(event)) {
            return true;
        }
        // Up or down goes to the content that way; past the content's edge the catalog stays put: the
        // sidebar item beside it would open its category (a detail's sidebar opens nothing by focus).
        boolean detail = "detail".equals(currentCategory);
        if ((code == KeyEvent.KEYCODE_DPAD_UP || code == KeyEvent.KEYCODE_DPAD_DOWN) && ("catalog".equals(currentCategory) || detail)) {
            int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : View.FOCUS_DOWN;
            View focus = getCurrentFocus();
            // When focus is on the sidebar itself, normal handling runs.
            View next = focus == null || sidebarViews.contains(focus) ? null : focus.focusSearch(direction);
            // If the next view that way is a sidebar item, the search runs again inside the
            // content area only.
            View inContent = next != null && sidebarViews.contains(next) ? FocusFinder.getInstance().findNextFocus(contentArea, focus, direction) : null;
            if (inContent != null && event.getAction() == KeyEvent.ACTION_DOWN) inContent.requestFocus(direction);
            // Consumed on key up as well, so the framework does not move focus itself. In a detail
            // a move onto the sidebar is let through.
            if (inContent != null || next != null && sidebarViews.contains(next) && !detail) return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Left out of the content lands on the shown category's sidebar item, not on whichever item
     * sits beside the focus (a focused sidebar item opens its category, so that would switch away).
     */
    private boolean leavesForSidebar(KeyEvent event) {
        View focus = getCurrentFocus();
        // An EditText keeps left for moving its cursor.
        if (focus == null || focus instanceof EditText || sidebarViews.contains(focus)) return false;
        View next = focus.focusSearch(View.FOCUS_LEFT);
        if (next == null || !sidebarViews.contains(next)) return false;
        // Acts on key down. Key up is consumed too.
        if (event.getAction() == KeyEvent.ACTION_DOWN) focusSidebar();
        return true;
    }

    /** Back: player → detail, detail → list, open list → home, content → sidebar, category → home. */
    private boolean handleBack() {
        if ("player".equals(currentCategory)) {
            // Fullscreen with the controls up: back hides them first. Otherwise it leaves the
            // player for the detail.
            if (controls != null && controls.getVisibility() == View.VISIBLE && isFullscreen && !hasError && !playbackEnded) {
                hideControls();
            } else {
                closePlayer(true);
            }
            return true;
        }
        if ("detail".equals(currentCategory)) {
            leaveDetail();
            return true;
        }
        // Before the library loads, back closes the activity.
        if (!library.hasData()) return false;
        if (currentSeriesId != null || (categoryId == CATEGORY_HOME && pageIndex > 1)) {
            resetState();
            renderScreen(false, true);
            return true;
        }
        View focus = getCurrentFocus();
        if (focus == null || !sidebarViews.contains(focus)) {
            focusSidebar();
            return true;
        }
        if (categoryId != CATEGORY_HOME) {
            switchTab(CATEGORY_HOME);
            focusSidebar();
            return true;
        }
        // On the home sidebar item, back is not handled and the activity finishes.
        return false;
    }

    private boolean handlePlayerKey(int code) {
        switch (code) {
            case KeyEvent.KEYCODE_MENU:
                showMoreMenu();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                togglePlayback();
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                setPlaybackActive(true);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                setPlaybackActive(false);
                return true;
            case KeyEvent.KEYCODE_MEDIA_NEXT:
                stepEpisode(1);
                return true;
            case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                stepEpisode(-1);
                return true;
            default:
                break;
        }
        boolean controlsShown = controls != null && controls.getVisibility() == View.VISIBLE;
        // With the controls shown, or in windowed mode, the D-pad moves focus normally.
        if (controlsShown || !isFullscreen) return false;
        // Fullscreen with the controls hidden: OK plays/pauses, left/right seek, up/down show the controls.
        switch (code) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
                togglePlayback();
                return true;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                seekTo(getPlaybackPosition() - SEEK_STEP_MS);
                showHudTemporarily();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                seekTo(getPlaybackPosition() + SEEK_STEP_MS);
                showHudTemporarily();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
                showControls(true);
                return true;
            default:
                return false;
        }
    }

    private boolean handleDetailKey(int code) {
        Detail detail = playlist;
        if (detail == null) return false;
        switch (code) {
            case KeyEvent.KEYCODE_PAGE_UP:
            case KeyEvent.KEYCODE_CHANNEL_UP:
                new MainActionTask(this, 6).invoke();
                return true;
            case KeyEvent.KEYCODE_PAGE_DOWN:
            case KeyEvent.KEYCODE_CHANNEL_DOWN:
                // Passes the last page index: 45 episodes give 2.
                new ActivityActionTask((detail.episodes.size() - 1) / 20, 0, this).invoke();
                return true;
            default:
                return false;
        }
    }
}
