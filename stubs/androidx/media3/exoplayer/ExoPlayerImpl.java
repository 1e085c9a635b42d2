package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Pair;
import android.view.Surface;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.BasePlayer;
import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.PlayerListener;
import androidx.media3.common.PositionInfo;
import androidx.media3.common.Timeline;
import androidx.media3.common.TimelineWindow;
import androidx.media3.common.TrackSelectionParameters;
import androidx.media3.common.Tracks;
import androidx.media3.common.TracksGroup;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.SystemHandlerWrapper;
import androidx.media3.common.util.SystemMessage;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.source.DefaultShuffleOrder;
import androidx.media3.exoplayer.source.MediaPeriodId;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;

import audio.AudioSessionHolder;
import engine.AudioSessionTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// Stand-in for Media3's ExoPlayerImpl: the application-thread side of the player. It keeps the
// playlist (mediaSourceHolderSnapshots), the playback info (state, play-when-ready, position,
// speed, tracks, error), masks its own changes until the playback thread (internalPlayer) has
// applied them (pendingOperationAcks counts the pending ones), and tells its listeners what
// changed. Analytics go through an analytics collector with the platform media-metrics listener;
// the bandwidth meter observes the data source.
public final class ExoPlayerImpl extends BasePlayer implements ExoPlayer, ExoPlayerImplInternal.Listener {
    public final Context context;
    public final Looper applicationLooper;
    public final Handler applicationHandler;
    public final ListenerSet listeners;
    public final ExoPlayerImplInternal internalPlayer;
    public final AudioBecomingNoisyManager audioBecomingNoisyManager;
    public final DefaultAnalyticsCollector analyticsCollector;
    public final MediaMetricsListener metricsListener;
    public final DefaultBandwidthMeter bandwidthMeter;
    public final ComponentListener componentListener;
    public final AudioSessionHolder audioSession;
    public final boolean useLazyPreparation;
    public final ArrayList mediaSourceHolderSnapshots = new ArrayList();
    public DefaultShuffleOrder shuffleOrder = new DefaultShuffleOrder(0);
    public int pendingOperationAcks;
    public boolean shuffleModeEnabled;
    public PlaybackInfo playbackInfo = PlaybackInfo.createDummy();
    public AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
    public boolean released;
    private TrackSelectionParameters trackParams = TrackSelectionParameters.DEFAULT;

    public ExoPlayerImpl(ExoPlayerBuilder builder) {
        this.context = builder.context;
        this.applicationLooper = builder.looper;
        this.applicationHandler = new Handler(applicationLooper);
        this.useLazyPreparation = builder.useLazyPreparation;
        this.listeners = new ListenerSet(applicationLooper, (listener, flags) -> ((PlayerListener) listener).onEvents(this, flags));
        DefaultLoadControl loadControl = (DefaultLoadControl) builder.loadControlSupplier.get();
        this.bandwidthMeter = new DefaultBandwidthMeter(context);
        this.componentListener = new ComponentListener(this);
        this.audioBecomingNoisyManager = new AudioBecomingNoisyManager(context, applicationHandler, componentListener);
        this.analyticsCollector = new DefaultAnalyticsCollector();
        analyticsCollector.setPlayer(this, applicationLooper);
        this.internalPlayer = new ExoPlayerImplInternal(this, applicationHandler, this, loadControl, bandwidthMeter, analyticsCollector);
        listeners.add(analyticsCollector);
        this.metricsListener = MediaMetricsListener.create(context);
        if (metricsListener != null) {
            analyticsCollector.addListener(metricsListener);
        }
        // The audio session id comes from the AudioManager off the application thread.
        this.audioSession = new AudioSessionHolder(new SystemHandlerWrapper(applicationHandler));
        ExecutorService background = Executors.newSingleThreadExecutor();
        background.execute(new app.player2.MessageTask(14, new AudioSessionTask(context, audioSession)));
        background.shutdown();
    }

    public void verifyApplicationThread() {
        if (Looper.myLooper() != applicationLooper) {
            throw new IllegalStateException("Player is accessed on the wrong thread. Current thread: '"
                    + Thread.currentThread().getName() + "', expected thread: '" + applicationLooper.getThread().getName() + "'");
        }
    }

    /** Sent to each renderer of the track type; there are none here. */
    public void sendRendererMessage(int trackType, int messageType, Object payload) {
        // No decoding, no rendering: no renderer takes audio attributes or a surface.
    }

    public PlaybackParameters getPlaybackParameters() {
        verifyApplicationThread();
        return playbackInfo.playbackParameters;
    }

    public void setPlaybackParameters(PlaybackParameters parameters) {
        verifyApplicationThread();
        if (parameters.equals(playbackInfo.playbackParameters)) {
            return;
        }
        pendingOperationAcks++;
        internalPlayer.handler.obtainMessage(ExoPlayerImplInternal.MSG_SET_PLAYBACK_PARAMETERS, parameters).sendToTarget();
        updatePlaybackInfo(playbackInfo.withParameters(parameters), 1, false, 5, -9223372036854775807L, -1, false);
    }

    /** Removes the first count playlist entries, as Media3's removeMediaSourceHolders(0, count). */
    public void removeMediaSourceHolders(int count) {
        for (int i = 0; i < count; i++) {
            mediaSourceHolderSnapshots.remove(0);
        }
        shuffleOrder = shuffleOrder.cloneAndInsert(mediaSourceHolderSnapshots.size());
    }

    public int getCurrentWindowIndexInternal(PlaybackInfo info) {
        return info.timeline.isEmpty() ? 0 : info.windowIndex;
    }

    /** The current position in ms. */
    public long getCurrentPosition() {
        verifyApplicationThread();
        return positionMs(playbackInfo);
    }

    public long getDuration() {
        verifyApplicationThread();
        if (playbackInfo.timeline.isEmpty()) {
            return -9223372036854775807L;
        }
        return playbackInfo.timeline.getWindow(getCurrentMediaItemIndex(), new TimelineWindow(), 0).durationMs;
    }

    public long getCurrentPositionUsInternal(PlaybackInfo info) {
        return positionMs(info) * 1000;
    }

    private long positionMs(PlaybackInfo info) {
        long position = info.positionMs;
        if (info.playbackState == 3 && info.playWhenReady && info.playbackSuppressionReason == 0) {
            long elapsed = SystemClock.elapsedRealtime() - info.updateTimeMs;
            position += (long) (elapsed * info.playbackParameters.speed);
            position = Math.min(position, info.bufferedPositionMs);
        }
        return position;
    }

    /**
     * The uid of the window to play and where (ms). An empty timeline gives a null uid.
     */
    public Pair<Object, Long> getPeriodPositionUsOrMaskWindowPosition(Timeline timeline, int windowIndex, long positionMs) {
        long position = positionMs == -9223372036854775807L ? 0 : positionMs;
        if (timeline.isEmpty()) {
            return Pair.create(null, position);
        }
        int index = windowIndex == -1 || windowIndex >= timeline.getWindowCount() ? 0 : windowIndex;
        return Pair.create(timeline.getUidOfWindow(index), position);
    }

    public PlaybackInfo maskTimelineAndPosition(PlaybackInfo info, Timeline timeline, Pair<Object, Long> periodPosition) {
        Object uid = periodPosition.first;
        if (uid == null) {
            return info.withTimeline(timeline, null, 0, periodPosition.second);
        }
        int index = timeline.indexOfUid(uid);
        return info.withTimeline(timeline, new MediaPeriodId(uid, -1), index, periodPosition.second);
    }

    public static PlaybackInfo maskPlaybackState(PlaybackInfo info, int playbackState) {
        return info.withState(playbackState);
    }

    /**
     * Makes the new info current and tells the listeners what changed, in Media3's order: timeline,
     * position discontinuity, tracks, state, play-when-ready, error, parameters.
     */
    public void updatePlaybackInfo(PlaybackInfo info, int timelineChangeReason, boolean positionDiscontinuity, int discontinuityReason,
            long discontinuityWindowStartPositionUs, int ignored, boolean repeatCurrentMediaItem) {
        PlaybackInfo old = playbackInfo;
        playbackInfo = info;
        // No media item transition, loading, suppression or isPlaying events are queued here,
        // unlike Media3.
        if (old.timeline != info.timeline) {
            listeners.queueEvent(0, new EngineLambda(21, info.timeline));
        }
        if (positionDiscontinuity) {
            PositionInfo oldPosition = positionInfo(old, discontinuityWindowStartPositionUs == -9223372036854775807L
                    ? positionMs(old) : discontinuityWindowStartPositionUs / 1000);
            PositionInfo newPosition = positionInfo(info, info.positionMs);
            listeners.queueEvent(11, new EngineLambda(17, new Object[] {discontinuityReason, oldPosition, newPosition}));
        }
        if (!Objects.equals(old.tracks, info.tracks)) {
            listeners.queueEvent(2, new EngineLambda(19, getCurrentTracks()));
        }
        if (old.playbackState != info.playbackState) {
            listeners.queueEvent(4, new EngineLambda(14, info.playbackState));
        }
        if (old.playWhenReady != info.playWhenReady) {
            listeners.queueEvent(5, new EngineLambda(15, info.playWhenReady));
        }
        if (old.playbackError != info.playbackError && info.playbackError != null) {
            listeners.queueEvent(10, new EngineLambda(16, info.playbackError));
        }
        if (!old.playbackParameters.equals(info.playbackParameters)) {
            listeners.queueEvent(12, new EngineLambda(18, info.playbackParameters));
        }
        listeners.flushEvents();
    }

    private PositionInfo positionInfo(PlaybackInfo info, long positionMs) {
        if (info.timeline.isEmpty()) {
            return new PositionInfo(0, null, positionMs);
        }
        int index = Math.min(info.windowIndex, info.timeline.getWindowCount() - 1);
        return new PositionInfo(index, info.timeline.getWindow(index, new TimelineWindow(), 0).mediaItem, positionMs);
    }

    @Override
    public void onPlaybackInfo(PlaybackInfo info, int operationAcks, boolean positionDiscontinuity) {
        if (released) {
            return;
        }
        pendingOperationAcks = Math.max(0, pendingOperationAcks - operationAcks);
        if (pendingOperationAcks > 0) {
            // Newer changes of the application are still on their way; they win.
            return;
        }
        updatePlaybackInfo(info, 1, positionDiscontinuity, 2, -9223372036854775807L, -1, false);
    }

    /** The video renderer's first frame (Media3's ComponentListener.onRenderedFirstFrame). */
    @Override
    public void onRenderedFirstFrame() {
        listeners.sendEvent(26, new EngineLambda(22, null));
    }

    public void prepare() {
        verifyApplicationThread();
        if (playbackInfo.playbackState != 1) {
            return;
        }
        PlaybackInfo info = playbackInfo.withError(null).withState(playbackInfo.timeline.isEmpty() ? 4 : 2);
        pendingOperationAcks++;
        internalPlayer.handler.obtainMessage(ExoPlayerImplInternal.MSG_PREPARE).sendToTarget();
        updatePlaybackInfo(info, 1, false, 5, -9223372036854775807L, -1, false);
    }

    public void stop() {
        verifyApplicationThread();
        pendingOperationAcks++;
        internalPlayer.handler.obtainMessage(ExoPlayerImplInternal.MSG_STOP).sendToTarget();
        updatePlaybackInfo(playbackInfo.withState(1), 1, false, 5, -9223372036854775807L, -1, false);
    }

    /** Changes play-when-ready for a reason (1 user request, 3 audio becoming noisy, ...). */
    public void updatePlayWhenReady(int reason, boolean playWhenReady) {
        if (playbackInfo.playWhenReady == playWhenReady && playbackInfo.playWhenReadyChangeReason == reason) {
            return;
        }
        pendingOperationAcks++;
        android.os.Message message = internalPlayer.handler.handler.obtainMessage(ExoPlayerImplInternal.MSG_SET_PLAY_WHEN_READY, playWhenReady ? 1 : 0, reason);
        SystemMessage systemMessage = SystemHandlerWrapper.obtainSystemMessage();
        systemMessage.message = message;
        systemMessage.sendToTarget();
        // From the position estimated now: a pause keeps it, a resume does not add the paused time.
        PlaybackInfo info = playbackInfo.withPosition(positionMs(playbackInfo), playbackInfo.bufferedPositionMs, SystemClock.elapsedRealtime());
        // Suppression is always reset to 0 here; Media3 derives it from audio focus.
        updatePlaybackInfo(info.withPlayWhenReady(playWhenReady, reason, 0), 1, false, 5, -9223372036854775807L, -1, false);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        verifyApplicationThread();
        updatePlayWhenReady(1, playWhenReady);
    }

    @Override
    public boolean getPlayWhenReady() {
        verifyApplicationThread();
        return playbackInfo.playWhenReady;
    }

    @Override
    public int getPlaybackState() {
        verifyApplicationThread();
        return playbackInfo.playbackState;
    }

    @Override
    public int getCurrentMediaItemIndex() {
        verifyApplicationThread();
        return Math.max(0, playbackInfo.windowIndex);
    }

    @Override
    public Timeline getCurrentTimeline() {
        verifyApplicationThread();
        return playbackInfo.timeline;
    }

    /** The playing item's tracks, less the types the track parameters disable. */
    public Tracks getCurrentTracks() {
        verifyApplicationThread();
        if (trackParams.disabledTrackTypes.isEmpty()) {
            return playbackInfo.tracks;
        }
        List<TracksGroup> groups = new ArrayList<>();
        for (TracksGroup group : playbackInfo.tracks.groups) {
            boolean disabled = trackParams.disabledTrackTypes.contains(group.mediaTrackGroup.type);
            groups.add(disabled ? new TracksGroup(group.mediaTrackGroup, new boolean[group.length]) : group);
        }
        return new Tracks(groups);
    }

    @Override
    public int getPlaybackSuppressionReason() {
        verifyApplicationThread();
        return playbackInfo.playbackSuppressionReason;
    }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs, int seekCommand, boolean isRepeatingCurrentItem) {
        verifyApplicationThread();
        if (mediaItemIndex < 0) {
            throw new IllegalArgumentException("index " + mediaItemIndex);
        }
        Timeline timeline = playbackInfo.timeline;
        if (!timeline.isEmpty() && mediaItemIndex >= timeline.getWindowCount()) {
            throw new IllegalSeekPositionException();
        }
        long position = Math.max(0, positionMs);
        pendingOperationAcks++;
        PlaybackInfo masked;
        if (timeline.isEmpty()) {
            masked = playbackInfo.withPosition(position, position, SystemClock.elapsedRealtime());
        } else {
            MediaPeriodId periodId = mediaItemIndex == playbackInfo.windowIndex ? playbackInfo.periodId : new MediaPeriodId(timeline.getUidOfWindow(mediaItemIndex), -1);
            masked = playbackInfo.withTimeline(timeline, periodId, mediaItemIndex, position);
            if (mediaItemIndex == playbackInfo.windowIndex) {
                masked = masked.withTracks(playbackInfo.tracks);
            }
            if (masked.playbackState == 3 || masked.playbackState == 4) {
                masked = masked.withState(2);
            }
        }
        internalPlayer.handler.obtainMessage(ExoPlayerImplInternal.MSG_SEEK_TO, new long[] {mediaItemIndex, position}).sendToTarget();
        updatePlaybackInfo(masked, 1, true, 1, getCurrentPositionUsInternal(playbackInfo), -1, false);
    }

    @Override
    public boolean isCommandAvailableInternal(int command) {
        // Every Player command (1..35) while the player is alive.
        return !released && command >= 1 && command <= 35;
    }

    public TrackSelectionParameters getTrackSelectionParameters() {
        verifyApplicationThread();
        return trackParams;
    }

    public void setTrackSelectionParameters(TrackSelectionParameters parameters) {
        verifyApplicationThread();
        if (parameters.equals(trackParams)) {
            return;
        }
        Tracks before = getCurrentTracks();
        // Only a tracks change is sent here; Media3 also reports the new parameters to listeners.
        trackParams = parameters;
        Tracks after = getCurrentTracks();
        if (!before.equals(after)) {
            listeners.sendEvent(2, new EngineLambda(19, after));
        }
    }

    /** The output the (not rendered) video goes to; null detaches it. */
    public void setVideoOutput(Surface surface) {
        verifyApplicationThread();
        sendRendererMessage(2, 1, surface);
    }

    @Override
    public void addListener(PlayerListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(PlayerListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void release() {
        verifyApplicationThread();
        if (released) {
            return;
        }
        audioBecomingNoisyManager.setEnabled(false);
        // Posted without waiting; Media3 blocks until the playback thread has released and reports
        // a timeout error if it has not.
        internalPlayer.handler.obtainMessage(ExoPlayerImplInternal.MSG_RELEASE).sendToTarget();
        analyticsCollector.release();
        listeners.release();
        bandwidthMeter.release();
        released = true;
        playbackInfo = playbackInfo.withState(1);
    }
}
