package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;

import androidx.media3.common.Format;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.TracksGroup;
import androidx.media3.common.util.SystemHandlerWrapper;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.DefaultShuffleOrder;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

// Stand-in for Media3's ExoPlayerImplInternal: the playback thread. It opens the current item's
// media through its data source and reads it; there is no decoding and no rendering. Playing
// consumes the read bytes at NOMINAL_BYTES_PER_SECOND times the speed, which is what the position
// and the duration are measured in. The state goes buffering (2) while nothing is read ahead,
// ready (3) once bytes have arrived, ended (4) when everything read has been played and the
// stream is at its end; a read that keeps failing becomes a playback error (state idle, 1). An
// item's first frame counts as rendered once it plays while ready with a video track.
// handler is the playback thread's; every change goes back to the application thread as a new
// PlaybackInfo, and the sources' load events go to the analytics collector.
public final class ExoPlayerImplInternal implements Handler.Callback {
    public static final int MSG_PREPARE = 0;
    public static final int MSG_SET_PLAY_WHEN_READY = 1;
    public static final int MSG_DO_SOME_WORK = 2;
    public static final int MSG_SEEK_TO = 3;
    public static final int MSG_SET_PLAYBACK_PARAMETERS = 4;
    public static final int MSG_STOP = 6;
    public static final int MSG_RELEASE = 7;
    public static final int MSG_SET_MEDIA_SOURCES = 17;
    public static final int MSG_SET_AUDIO_ATTRIBUTES = 31;

    /**
     * How many bytes stand for one second of media (16 kbit/s): the catalog's smallest episodes
     * (120 KiB) last a minute. The read-ahead (the load control's maxBufferMs, 30 s for the app)
     * is then less than an episode, so a transfer spans playback time and the bandwidth meter
     * gets its samples.
     */
    public static final long NOMINAL_BYTES_PER_SECOND = 2048L;
    private static final int READ_LENGTH = 65536;
    /**
     * Media3 does its work every 10 ms while buffering or playing; this stub ticks every 50 ms.
     */
    private static final long PLAYING_INTERVAL_MS = 50;
    private static final long POSITION_REPORT_INTERVAL_MS = 1000;

    // Receives each new PlaybackInfo on the application thread; operationAcks counts the
    // application's masked operations (playlist change, seek) the info includes.
    public interface Listener {
        void onPlaybackInfo(PlaybackInfo info, int operationAcks, boolean positionDiscontinuity);

        void onRenderedFirstFrame();
    }

    public final SystemHandlerWrapper handler;
    private final HandlerThread thread;
    private final Handler applicationHandler;
    private final Listener listener;
    private final DefaultLoadControl loadControl;
    private final DefaultBandwidthMeter bandwidthMeter;
    private final ExoPlayerImpl owner;
    private final MediaSourceEventListener mediaSourceListener;
    private byte[] readBuffer;

    private List<MediaSourceHolder> holders = Collections.emptyList();
    private PlaylistTimeline timeline = new PlaylistTimeline(Collections.emptyList(), new DefaultShuffleOrder(0));
    private int windowIndex;
    private long windowSequenceNumber;
    private MediaPeriodId periodId;
    private ProgressiveMediaSource.Opened opened;
    private long openPosition;
    private long bytesLoaded;
    private long bytesPlayed;
    private long contentLength = -1;
    private boolean endOfStream;
    private boolean formatReported;
    private boolean frameRendered;
    private int errorCount;
    private int state = 1;
    private boolean prepared;
    private boolean playWhenReady;
    private int playWhenReadyReason = 1;
    private PlaybackParameters parameters = PlaybackParameters.DEFAULT;
    private Tracks tracks = Tracks.EMPTY;
    private PlaybackException error;
    private long lastTickMs;
    private long lastReportMs;
    private int pendingAcks;
    private boolean pendingDiscontinuity;
    private boolean released;

    public ExoPlayerImplInternal(ExoPlayerImpl owner, Handler applicationHandler, Listener listener, DefaultLoadControl loadControl,
            DefaultBandwidthMeter bandwidthMeter, MediaSourceEventListener mediaSourceListener) {
        this.owner = owner;
        this.mediaSourceListener = mediaSourceListener;
        this.applicationHandler = applicationHandler;
        this.listener = listener;
        this.loadControl = loadControl;
        this.bandwidthMeter = bandwidthMeter;
        this.thread = new HandlerThread("ExoPlayer:Playback", Process.THREAD_PRIORITY_AUDIO);
        thread.start();
        this.handler = new SystemHandlerWrapper(new Handler(thread.getLooper(), this));
    }

    @Override
    public boolean handleMessage(Message message) {
        if (released && message.what != MSG_RELEASE) {
            return true;
        }
        try {
            switch (message.what) {
                case MSG_SET_MEDIA_SOURCES:
                    setMediaSources((MediaSourceListUpdateMessage) message.obj);
                    break;
                case MSG_PREPARE:
                    prepare();
                    break;
                case MSG_SET_PLAY_WHEN_READY:
                    doSomeWork(); // played up to now: a pause keeps all of it
                    pendingAcks++;
                    playWhenReady = message.arg1 != 0;
                    playWhenReadyReason = message.arg2;
                    lastTickMs = SystemClock.elapsedRealtime();
                    report(false);
                    scheduleWork(0);
                    break;
                case MSG_DO_SOME_WORK:
                    doSomeWork();
                    break;
                case MSG_SEEK_TO: {
                    long[] target = (long[]) message.obj;
                    seekTo((int) target[0], target[1]);
                    break;
                }
                case MSG_SET_PLAYBACK_PARAMETERS:
                    pendingAcks++;
                    parameters = (PlaybackParameters) message.obj;
                    report(false);
                    break;
                case MSG_STOP:
                    stop();
                    break;
                case MSG_SET_AUDIO_ATTRIBUTES:
                    // There is no audio output for the attributes to configure.
                    break;
                case MSG_RELEASE:
                    release();
                    break;
                default:
                    return false;
            }
        } catch (RuntimeException e) {
            // Every runtime exception gets the same error code here, whereas Media3 gives
            // IllegalStateException and IllegalArgumentException ERROR_CODE_FAILED_RUNTIME_CHECK.
            fail(new ExoPlaybackException(ExoPlaybackException.TYPE_UNEXPECTED, e, 1000));
        }
        return true;
    }

    private void setMediaSources(MediaSourceListUpdateMessage update) {
        closeSource();
        holders = update.holders;
        List<MediaSourceHolderSnapshot> snapshots = new ArrayList<>();
        for (MediaSourceHolder holder : holders) {
            snapshots.add(new MediaSourceHolderSnapshot(holder.uid, holder.mediaSource));
            // The analytics collector hears each source's events on the application thread.
            holder.mediaSource.addEventListener(applicationHandler, mediaSourceListener);
        }
        timeline = new PlaylistTimeline(snapshots, update.shuffleOrder);
        pendingAcks++;
        if (holders.isEmpty()) {
            periodId = null;
            windowIndex = 0;
            setState(prepared ? 4 : 1);
            report(true);
            return;
        }
        windowIndex = update.windowIndex >= 0 && update.windowIndex < holders.size() ? update.windowIndex : 0;
        long positionMs = update.positionUs == -9223372036854775807L ? 0 : update.positionUs / 1000;
        startItem(positionMs);
    }

    private void startItem(long positionMs) {
        windowSequenceNumber++;
        periodId = new MediaPeriodId(holders.get(windowIndex).uid, windowSequenceNumber);
        tracks = Tracks.EMPTY;
        formatReported = false;
        frameRendered = false;
        contentLength = -1;
        error = null;
        long position = Math.max(0, positionMs) * NOMINAL_BYTES_PER_SECOND / 1000;
        bytesPlayed = position;
        bytesLoaded = position;
        openPosition = position;
        endOfStream = false;
        if (prepared) {
            setState(2);
            scheduleWork(0);
        }
        report(true);
    }

    private void prepare() {
        pendingAcks++;
        prepared = true;
        error = null;
        if (holders.isEmpty()) {
            setState(4);
        } else {
            setState(2);
            scheduleWork(0);
        }
        report(false);
    }

    private void seekTo(int newWindowIndex, long positionMs) {
        pendingAcks++;
        closeSource();
        if (newWindowIndex != windowIndex && newWindowIndex >= 0 && newWindowIndex < holders.size()) {
            windowIndex = newWindowIndex;
            startItem(positionMs);
            pendingDiscontinuity = true;
            return;
        }
        if (holders.isEmpty()) {
            report(true);
            return;
        }
        long position = Math.max(0, positionMs) * NOMINAL_BYTES_PER_SECOND / 1000;
        if (contentLength >= 0) {
            position = Math.min(position, contentLength);
        }
        bytesPlayed = position;
        bytesLoaded = position;
        openPosition = position;
        endOfStream = false;
        errorCount = 0;
        if (prepared && state != 1) {
            setState(2);
            scheduleWork(0);
        }
        pendingDiscontinuity = true;
        report(true);
    }

    private void stop() {
        pendingAcks++;
        closeSource();
        prepared = false;
        bytesLoaded = bytesPlayed;
        setState(1);
        report(false);
    }

    private void release() {
        closeSource();
        released = true;
        if (readBuffer != null) {
            loadControl.allocator.release();
            readBuffer = null;
        }
        handler.handler.removeCallbacksAndMessages(null);
        thread.quitSafely();
    }

    private void doSomeWork() {
        handler.handler.removeMessages(MSG_DO_SOME_WORK);
        if (!prepared || state == 1 || state == 4 || holders.isEmpty()) {
            return;
        }
        long now = SystemClock.elapsedRealtime();
        long consumed = 0;
        if (state == 3 && playWhenReady) {
            long elapsed = Math.max(0, now - lastTickMs);
            consumed = (long) (elapsed * NOMINAL_BYTES_PER_SECOND / 1000 * parameters.speed);
        }
        lastTickMs = now;
        long maxAhead = Math.min(loadControl.targetBufferBytes, loadControl.maxBufferMs * NOMINAL_BYTES_PER_SECOND / 1000);
        // Loading goes on at once (network time is not the playback clock), to the read-ahead past
        // what the time since the last tick plays: a host that moves the clock in big steps
        // (Robolectric's idleFor) must not find the buffer, and so the position, behind.
        boolean loading = false, loaded = true;
        while (loaded && !endOfStream && bytesLoaded - bytesPlayed - consumed < maxAhead) {
            loading = true;
            loaded = load();
        }
        bytesPlayed = Math.min(bytesLoaded, bytesPlayed + consumed);
        if (!loaded) {
            // A failed read: fail() or a scheduled retry took over.
            return;
        }
        int previous = state;
        if (state == 2 && (bytesLoaded > bytesPlayed || endOfStream)) {
            setState(3);
        }
        if (state == 3 && bytesPlayed >= bytesLoaded) {
            if (endOfStream) {
                setState(4);
            } else if (playWhenReady) {
                setState(2);
            }
        }
        // A loading stretch is reported too: the application's position estimate stops at the
        // buffered position it last heard of.
        if (state != previous || now - lastReportMs >= POSITION_REPORT_INTERVAL_MS || loading) {
            report(false);
        }
        if (state == 3 && playWhenReady && !frameRendered && tracks.isTypeSelected(2)) {
            frameRendered = true;
            applicationHandler.post(listener::onRenderedFirstFrame);
        }
        if (state == 2 || (state == 3 && playWhenReady)) {
            scheduleWork(PLAYING_INTERVAL_MS);
        }
    }

    /** Reads one block; false when the read failed. */
    private boolean load() {
        ProgressiveMediaSource source = currentSource();
        try {
            if (opened == null) {
                opened = source.open(openPosition, bandwidthMeter);
                if (opened.length >= 0) {
                    contentLength = openPosition + opened.length;
                    timeline = timeline.withDuration(windowIndex, contentLength * 1000 / NOMINAL_BYTES_PER_SECOND);
                }
            }
            if (readBuffer == null) {
                readBuffer = loadControl.allocator.allocate();
            }
            int read = opened.source.read(readBuffer, 0, Math.min(READ_LENGTH, readBuffer.length));
            if (read == -1) {
                endOfStream = true;
                if (contentLength < 0) {
                    contentLength = bytesLoaded;
                    timeline = timeline.withDuration(windowIndex, contentLength * 1000 / NOMINAL_BYTES_PER_SECOND);
                }
                closeSource();
                return true;
            }
            if (!formatReported && read > 0) {
                reportFormat(source, read);
            }
            bytesLoaded += read;
            errorCount = 0;
            return true;
        } catch (IOException e) {
            closeSource();
            openPosition = bytesLoaded;
            errorCount++;
            long retryDelayMs = source.loadErrorPolicy.getRetryDelayMsFor(e, errorCount);
            if (retryDelayMs < 0) {
                fail(new ExoPlaybackException(ExoPlaybackException.TYPE_SOURCE, e, errorCodeFor(e)));
            } else {
                scheduleWork(retryDelayMs);
            }
            return false;
        }
    }

    /** The first bytes of an item: its container decides the tracks, and the format is announced. */
    private void reportFormat(ProgressiveMediaSource source, int length) {
        formatReported = true;
        String declared = source.mediaItem.localConfiguration != null ? source.mediaItem.localConfiguration.mimeType : null;
        String container = source.extractorFactory.containerMimeType(readBuffer, length, declared);
        boolean video = container != null && container.startsWith("video/");
        // Nothing is decoded here, so a video's height is the one its stream model declared (the
        // app's Player picked the track by it); -1 when unknown, as for a format not yet parsed.
        int height = -1;
        if (video && opened != null && opened.source instanceof app.player.VideoDataSource) {
            int modelHeight = ((app.player.VideoDataSource) opened.source).video.status.height;
            height = modelHeight > 0 ? modelHeight : -1;
        }
        Format format = new Format("1", container, container, 2, null, -1, height);
        List<TracksGroup> groups = new ArrayList<>();
        if (video) {
            groups.add(new TracksGroup(new TracksGroup.TrackGroup(2, format), new boolean[] {true}));
        }
        tracks = new Tracks(groups);
        source.createEventDispatcher(windowIndex, periodId).downstreamFormatChanged(new MediaLoadData(2, format));
    }

    private ProgressiveMediaSource currentSource() {
        BaseMediaSource source = holders.get(windowIndex).mediaSource;
        return (ProgressiveMediaSource) source;
    }

    private static int errorCodeFor(IOException e) {
        if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException) {
            return PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED;
        }
        return PlaybackException.ERROR_CODE_IO_UNSPECIFIED;
    }

    private void fail(ExoPlaybackException failure) {
        closeSource();
        error = failure;
        prepared = false;
        setState(1);
        report(false);
    }

    private void closeSource() {
        ProgressiveMediaSource.Opened current = opened;
        opened = null;
        if (current != null) {
            try {
                current.source.close();
            } catch (IOException ignored) {
                // Nothing more is read from it either way.
            }
        }
    }

    private void setState(int newState) {
        state = newState;
    }

    private void scheduleWork(long delayMs) {
        handler.handler.removeMessages(MSG_DO_SOME_WORK);
        handler.handler.sendEmptyMessageDelayed(MSG_DO_SOME_WORK, delayMs);
    }

    private void report(boolean discontinuity) {
        long now = SystemClock.elapsedRealtime();
        lastReportMs = now;
        long positionMs = bytesPlayed * 1000 / NOMINAL_BYTES_PER_SECOND;
        long bufferedMs = bytesLoaded * 1000 / NOMINAL_BYTES_PER_SECOND;
        PlaybackInfo info = new PlaybackInfo(timeline, periodId, windowIndex, state, error, playWhenReady, playWhenReadyReason, 0,
                parameters, tracks, positionMs, bufferedMs, lastTickMs); // played up to the last tick
        int acks = pendingAcks;
        pendingAcks = 0;
        boolean positionDiscontinuity = discontinuity && pendingDiscontinuity;
        pendingDiscontinuity = false;
        applicationHandler.post(() -> listener.onPlaybackInfo(info, acks, positionDiscontinuity));
    }
}
