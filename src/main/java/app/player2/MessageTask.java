package app.player2;

import androidx.media3.exoplayer.mediacodec.AsynchronousMediaCodecCallback;

import app.player.Library;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.Surface;
import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import gesture.SurfaceHolderState;

import pipeline.FrameDeliveryTask;
import pipeline.CounterHolder;
import app.catalog.RestoreSession;
import app.catalog.QrSession;
import app.catalog.CatalogPage;
import app.catalog.PersistenceQueue;
import app.catalog.LibraryState;
import app.catalog.SearchType;
import result.CacheLoadSuccess;
import dispatch.ResultDeliveryTask;
import okhttp3.OkHttpClient;
import audio.AudioSessionHolder;
import engine.AudioSessionTask;
import engine.VideoSizeTask;
import androidx.media3.exoplayer.PlayerMessage;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ComponentListener;
import widget.ViewUpdateTask;
import widget.ViewRefreshTask;
import widget.ViewInvalidateTask;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import analytics.ListenerEvent;
import sink.StatsTask;
import sink.SinkState;
import util.Codec;
import androidx.media3.common.util.Util;
import androidx.media3.common.audio.AudioManagerCompat;
import common.NetworkCallback;
import androidx.media3.common.util.Log;
import common.EngineCallback;
import androidx.media3.common.util.SystemHandlerWrapper;
import bandwidth.NetworkListener;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import androidx.media3.exoplayer.upstream.SlidingPercentile;
import cache.CacheCodec;
import kotlin.ResultKt;
import kotlin.collections.CollectionsKt;
import kotlin.io.CloseableKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class MessageTask implements Runnable {

    public final int messageType;
    public final Object payload;

    public MessageTask(int messageType, Object payload) {
        this.messageType = messageType;
        this.payload = payload;
    }

    /**
     * Fixes the type at 15 so that run() sends the task to deliverMessage().
     */
    public MessageTask(ExoPlayerImpl player, PlayerMessage deliveryTask) {
        this.messageType = 15;
        this.payload = deliveryTask;
    }

    /**
     * Updates the bandwidth meter when the network type changes. It only acts when no type is
     * recorded yet (0) or resetOnNetworkChange is set, and only when the type differs or no
     * country is known.
     */
    private final void updateNetworkCountry() {
        NetworkCallback callback = (NetworkCallback) this.payload;
        Object listener = callback.listenerRef.get();
        if (listener != null) {
            int networkType = callback.observer.getNetworkType();
            DefaultBandwidthMeter bandwidthMeter = ((NetworkListener) listener).meter;
            synchronized (bandwidthMeter) {
                int currentType = bandwidthMeter.networkType;
                if (currentType == 0 || bandwidthMeter.resetOnNetworkChange) {
                    if (currentType != networkType || bandwidthMeter.countryCode == null) {
                        bandwidthMeter.networkType = networkType;
                        // For types 0, 1 and 8 the new type is recorded, but the country lookup
                        // and the estimate reset are skipped.
                        if (networkType == 1 || networkType == 0 || networkType == 8) {
                            return;
                        }
                        if (bandwidthMeter.countryCode == null) {
                            Context context = bandwidthMeter.context;
                            String description = Util.DEVICE_DEBUG_INFO;
                            String country;
                            TelephonyManager telephonyManager;
                            String networkCountryIso;
                            // Takes the telephony network country when there is one, and the
                            // default locale's country otherwise. Either way it is upper-cased,
                            // and it is looked up only once per meter.
                            if (context != null
                                    && (telephonyManager = (TelephonyManager) context.getSystemService("phone")) != null
                                    && !TextUtils.isEmpty(networkCountryIso = telephonyManager.getNetworkCountryIso())) {
                                country = Util.toUpperInvariant(networkCountryIso);
                            } else {
                                country = Util.toUpperInvariant(Locale.getDefault().getCountry());
                            }
                            bandwidthMeter.countryCode = country;
                        }
                        bandwidthMeter.bitrateEstimate = bandwidthMeter.initialEstimate(networkType);
                        long elapsedRealtime = SystemClock.elapsedRealtime();
                        // Reports the partial sample before resetting. The elapsed time counts
                        // only while streams are active. Example: startMs 10,000 and now 12,500
                        // give 2,500 ms; with activeCount 0 it reports 0.
                        int elapsedTime = bandwidthMeter.activeCount > 0 ? (int) (elapsedRealtime - bandwidthMeter.startMs) : 0;
                        bandwidthMeter.record(elapsedTime, bandwidthMeter.bytesInTransfer, bandwidthMeter.bitrateEstimate);
                        bandwidthMeter.startMs = elapsedRealtime;
                        bandwidthMeter.bytesInTransfer = 0L;
                        bandwidthMeter.totalBytes = 0L;
                        bandwidthMeter.elapsedMs = 0L;
                        // Clears the percentile window so that old samples do not skew the new
                        // network's estimate.
                        SlidingPercentile window = bandwidthMeter.estimator;
                        window.samples.clear();
                        window.sortOrder = -1;
                        window.nextIndex = 0;
                        window.totalWeight = 0;
                        return;
                    }
                    return;
                }
            }
        }
    }

    private final void deliverMessage() {
        PlayerMessage msg = (PlayerMessage) this.payload;
        try {
            if (false) {
                throw (ExoPlaybackException) null;
            }
            synchronized (msg) {
            }
            try {
                msg.target.handleMessage(msg.type, msg.payload);
            } finally {
                // Marked processed in finally, so the message is released even when handleMessage
                // throws.
                msg.markProcessed(true);
            }
        } catch (ExoPlaybackException e) {
            // An ExoPlaybackException is logged and then rethrown unchecked on the delivering thread.
            Log.e("ExoPlayerImplInternal", "Unexpected error delivering message on external thread.", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public final void run() {
        // Dispatches on messageType; each case casts payload to its own type, so a mismatched pair
        // throws ClassCastException. Any value not listed, negative ones included, falls to the
        // default case.
        switch (this.messageType) {
            case 16:
                DefaultAnalyticsCollector controllerTask = (DefaultAnalyticsCollector) this.payload;
                controllerTask.sendEvent(controllerTask.generateCurrentPlayerMediaPeriodEventTime(), 1028, new ListenerEvent(16));
                controllerTask.listeners.release();
                return;
            case 15:
                deliverMessage();
                return;
            case 14:
                AudioSessionTask sessionTask = (AudioSessionTask) this.payload;
                AudioSessionHolder sessionHolder = sessionTask.audioSession;
                Context context = sessionTask.context;
                String description = Util.DEVICE_DEBUG_INFO;
                // The session id is generated on this thread and stored before the callback is
                // posted.
                Integer sessionId = AudioManagerCompat.getAudioManager(context).generateAudioSessionId();
                sessionHolder.sessionId = sessionId;
                SystemHandlerWrapper handlerWrapper = (SystemHandlerWrapper) sessionHolder.handler;
                EngineCallback sessionCallback = new EngineCallback(sessionHolder, sessionId, 0);
                // The callback is posted only while the handler's looper thread is alive.
                // Otherwise the id stays stored but no callback runs.
                if (!handlerWrapper.handler.getLooper().getThread().isAlive()) {
                    return;
                }
                handlerWrapper.post(sessionCallback);
                return;
            case 13:
                VideoSizeTask sizeTask = (VideoSizeTask) this.payload;
                // Acts only while the receiver is registered; otherwise this does nothing.
                if (sizeTask.receiver.registered) {
                    sizeTask.listener.player.updatePlayWhenReady(3, false);
                    return;
                }
                return;
            case 12:
                ((ViewInvalidateTask) this.payload).invalidate();
                return;
            case 11:
                ((ViewRefreshTask) this.payload).refresh();
                return;
            case 10:
                ((ViewUpdateTask) this.payload).update(false);
                return;
            case 9:
                updateNetworkCountry();
                return;
            case 8:
                MainActivity activity = (MainActivity) this.payload;
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                TextView synopsis = activity.synopsisButton;
                if (synopsis == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("synopsisButton");
                    throw null;
                }
                TextView synopsisForWidth = activity.synopsisButton;
                if (synopsisForWidth == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("synopsisButton");
                    throw null;
                }
                int width = synopsisForWidth.getWidth();
                TextView synopsisForHeight = activity.synopsisButton;
                if (synopsisForHeight == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("synopsisButton");
                    throw null;
                }
                synopsis.requestRectangleOnScreen(new Rect(0, 0, width, synopsisForHeight.getHeight()), false);
                return;
            case 7:
                OkHttpClient client = (OkHttpClient) this.payload;
                int defaultOrientation = MainActivity.DEFAULT_ORIENTATION;
                // The worker is cancelled before the store is released. shutdown() then stops new
                // submissions and lets queued tasks finish.
                client.dispatcher().cancelAll();
                client.connectionPool().evictAll();
                ((ThreadPoolExecutor) client.dispatcher().executorService()).shutdown();
                return;
            case 6:
                Library library = (Library) this.payload;
                Object result;
                // Wait for pending saves, then load the cached home sections and move legacy entries over.
                try {
                    // Snapshots the pending queues under the lock and waits outside it, so writers
                    // are not blocked for up to 30 s per queue.
                    ArrayList pending = Library.pendingWrites;
                    Iterable queues;
                    synchronized (pending) {
                        queues = CollectionsKt.toList(pending);
                    }
                    for (PersistenceQueue queue : (Iterable<PersistenceQueue>) queues) {
                        TimeUnit unit = TimeUnit.SECONDS;
                        if (!queue.executor.awaitTermination(30L, unit)) {
                            // A queue still running after 30 s aborts the whole load; the
                            // exception is turned into a Failure below.
                            throw new IllegalStateException("\u4e0a\u6b21\u89c2\u770b\u8bb0\u5f55\u4ecd\u5728\u4fdd\u5b58\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
                        }
                    }
                    // Removes only the queues that were waited on. Queues added during the wait
                    // stay pending.
                    pending = Library.pendingWrites;
                    synchronized (pending) {
                        pending.removeAll(CollectionsKt.toSet(queues));
                    }
                    Map all = ((SharedPreferences) library.libraryPrefs.getValue()).getAll();
                    Intrinsics.checkNotNull(all);
                    LibraryState state = CacheCodec.readState(all);
                    long now = System.currentTimeMillis();
                    Map pages = new LinkedHashMap<>();
                    Map savedTimes = new LinkedHashMap<>();
                    SharedPreferences.Editor editor = ((SharedPreferences) library.homePrefs.getValue()).edit();
                    ArrayList migratedKeys = new ArrayList<>();
                    Iterator iterator = SearchType.entries.iterator();
                    while (iterator.hasNext()) {
                        SearchType section = (SearchType) iterator.next();
                        String key = "home-" + section.key;
                        Object legacyValue = all.get(key);
                        String legacyJson;
                        if (legacyValue instanceof String) {
                            legacyJson = (String) legacyValue;
                        } else {
                            legacyJson = null;
                        }
                        // The value in the new prefs wins; the legacy string is used only when the
                        // new prefs have none. With neither, readPage receives an empty string.
                        String pageJson = ((SharedPreferences) library.homePrefs.getValue()).getString(key, null);
                        if (pageJson == null) {
                            if (legacyJson == null) {
                                pageJson = "";
                            } else {
                                pageJson = legacyJson;
                            }
                        }
                        CatalogPage page = CacheCodec.readPage(pageJson, now);
                        if (page != null) {
                            pages.put(section, page);
                            // savedAt is parsed from the same JSON. A missing or bad field throws,
                            // and the whole load becomes a Failure.
                            savedTimes.put(section, new JSONObject(pageJson).getLong("savedAt"));
                            // Copies the value into the new prefs only if it is absent, so an
                            // existing entry is never overwritten.
                            if (!((SharedPreferences) library.homePrefs.getValue()).contains(key)) {
                                editor.putString(key, pageJson);
                            }
                        }
                        // Queued for removal whenever the legacy value was a String, even if no
                        // page could be read from it.
                        if (legacyJson != null) {
                            migratedKeys.add(key);
                        }
                    }
                    // Legacy keys are removed only after the new prefs commit succeeds, so a
                    // failed commit keeps the old data.
                    if (!migratedKeys.isEmpty() && editor.commit()) {
                        SharedPreferences.Editor legacyEditor = ((SharedPreferences) library.libraryPrefs.getValue()).edit();
                        int size = migratedKeys.size();
                        int i = 0;
                        while (i < size) {
                            Object migratedKey = migratedKeys.get(i);
                            i++;
                            legacyEditor.remove((String) migratedKey);
                        }
                        legacyEditor.commit();
                    }
                    result = new CacheLoadSuccess(state, pages, savedTimes);
                } catch (Throwable e) {
                    result = ResultKt.createFailure(e);
                }
                // Success and failure are both posted to the library's handler, with code 6.
                library.handler.post(new ResultDeliveryTask(library, result, 6));
                return;
            case 5:
                SurfaceHolderState surfaceState = (SurfaceHolderState) this.payload;
                Surface surface = surfaceState.surface;
                // Players are detached from the surface before it is released.
                if (surface != null) {
                    for (ComponentListener surfaceListener : surfaceState.listeners) {
                        surfaceListener.player.setVideoOutput(null);
                    }
                }
                SurfaceTexture surfaceTexture = surfaceState.surfaceTexture;
                if (surfaceTexture != null) {
                    surfaceTexture.release();
                }
                if (surface != null) {
                    surface.release();
                }
                // Clearing the fields makes a repeated run a no-op.
                surfaceState.surfaceTexture = null;
                surfaceState.surface = null;
                return;
            case 4:
                QrSession qrSession = (QrSession) this.payload;
                Function0 onExpired = qrSession.onExpired;
                AtomicBoolean finished = qrSession.finished;
                AtomicBoolean cancelled = qrSession.cancelled;
                // Serve connections until cancelled or past the deadline; report expiry when neither flag ended it.
                try {
                    // The deadline is compared with nanoTime, so wall-clock changes do not extend
                    // or cut the session.
                    while (!cancelled.get() && System.nanoTime() < qrSession.deadlineNanos) {
                        Socket socket;
                        try {
                            socket = qrSession.serverSocket.accept();
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        try {
                            // Each connection gets a 2 s read timeout. Its handler errors are
                            // swallowed so that one client cannot end the session.
                            socket.setSoTimeout(2000);
                            try {
                                qrSession.handleConnection(socket);
                            } catch (Exception ignored) {
                            }
                        } catch (Throwable t) {
                            // If setup fails, the socket is closed and the error rethrown, which
                            // ends the loop.
                            CloseableKt.closeFinally(socket, t);
                            throw t;
                        }
                        socket.close();
                    }
                } catch (Exception e) {
                    // errors end the loop; cleanup follows below
                } finally {
                    // Read before close(). Expiry is reported only when neither cancelled nor
                    // finished stopped the session.
                    boolean expired = !cancelled.get() && !finished.get();
                    qrSession.close();
                    if (expired) {
                        onExpired.invoke();
                    }
                }
                return;
            case 3:
                RestoreSession restoreSession = (RestoreSession) this.payload;
                // Serve connections until closed or past the deadline.
                try {
                    while (!restoreSession.closed.get() && System.nanoTime() < restoreSession.deadlineNanos) {
                        Socket socket;
                        try {
                            socket = restoreSession.serverSocket.accept();
                        } catch (SocketTimeoutException e) {
                            continue;
                        }
                        // activeSocket holds the current connection until it is closed.
                        restoreSession.activeSocket = socket;
                        try {
                            socket.setSoTimeout(2000);
                            // Rechecked after accept, so a connection arriving after close is
                            // closed without being handled.
                            if (!restoreSession.closed.get()) {
                                try {
                                    restoreSession.handleConnection(socket);
                                } catch (Throwable ignored) {
                                }
                            }
                        } catch (Throwable t) {
                            CloseableKt.closeFinally(socket, t);
                            throw t;
                        }
                        socket.close();
                        restoreSession.activeSocket = null;
                    }
                } catch (Exception e) {
                    // errors end the loop; cleanup follows below
                } finally {
                    // Runs finish() when the loop ended by deadline or error; close() when it was
                    // already closed.
                    if (!restoreSession.closed.get()) {
                        restoreSession.finish();
                    } else {
                        restoreSession.close();
                    }
                }
                return;
            case 2:
                ((CounterHolder) this.payload).pendingCount--;
                return;
            case 1:
                ((FrameDeliveryTask) this.payload).notifier.signal();
                return;
            case 0:
                AsynchronousMediaCodecCallback callback = (AsynchronousMediaCodecCallback) this.payload;
                Object lock = callback.lock;
                synchronized (lock) {
                    // Ignored after shutdown. Reaching exactly 0 triggers the flush; going below 0
                    // records an IllegalStateException instead. Example: 1 → 0 flushes, 0 → -1
                    // records the error.
                    if (!callback.shutDown) {
                        long count = callback.pendingFlushCount - 1;
                        callback.pendingFlushCount = count;
                        if (count <= 0) {
                            if (count < 0) {
                                IllegalStateException exception = new IllegalStateException();
                                // Re-entering the same lock is allowed, since Java monitors are
                                // reentrant.
                                synchronized (lock) {
                                    callback.internalException = exception;
                                }
                            } else {
                                callback.flushInternal();
                            }
                        }
                    }
                }
                return;
            default:
                StatsTask statsTask = (StatsTask) this.payload;
                // Marks the sink stale once 300,000 ms (300 s) have accumulated, then restarts the
                // count.
                if (statsTask.elapsedMs >= 300000L) {
                    ((SinkState) statsTask.owner.state).stale = true;
                    statsTask.elapsedMs = 0L;
                    return;
                }
                return;
        }
    }
}
