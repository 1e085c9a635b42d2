/*
 * Loads one episode into the activity's player once its remote stream is available. It first
 * stores the stream and its last error on the activity. The first call builds the player with
 * fixed buffer limits, attaches it to the view and sets audio handling, and later calls reuse that
 * player. Each call applies the library's saved speed, swaps in a new playback listener and
 * replaces the playlist with one progressive source read through the stream. It then seeks to the
 * start position, prepares, and sets play-when-ready from the activity's current flags.
 */
package app.player;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.ClippingConfigurationBuilder;
import androidx.media3.common.ClippingProperties;
import androidx.media3.common.IllegalSeekPositionException;
import androidx.media3.common.LiveConfiguration;
import androidx.media3.common.LocalConfiguration;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.RequestMetadata;
import androidx.media3.common.util.Assertions;
import androidx.media3.common.util.ListenerSet;
import androidx.media3.common.util.SystemHandlerWrapper;
import androidx.media3.common.util.SystemMessage;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.DefaultLoadControl;
import androidx.media3.exoplayer.DefaultRenderersFactory;
import androidx.media3.exoplayer.EngineLambda;
import androidx.media3.exoplayer.ExoPlayerBuilder;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.MediaSourceHolder;
import androidx.media3.exoplayer.MediaSourceHolderSnapshot;
import androidx.media3.exoplayer.MediaSourceListUpdateMessage;
import androidx.media3.exoplayer.PlaybackInfo;
import androidx.media3.exoplayer.PlaylistTimeline;
import androidx.media3.exoplayer.source.BaseMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.exoplayer.upstream.DefaultAllocator;
import androidx.media3.exoplayer.upstream.DefaultLoadErrorHandlingPolicy;
import androidx.media3.extractor.DefaultExtractorsFactory;
import androidx.media3.ui.PlayerView;

import android.net.Uri;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Detail;
import app.catalog.EpisodeStream;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ListIterator;
import java.util.Objects;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

public final class PlayerSetupTask implements Function1 {
    // Invoked with the remote once it is available: creates the player on first use, applies the
    // saved playback speed, attaches the playback listener and loads the episode.
    public final MainActivity activity;
    public final String episodeId;
    public final long startPosition;
    public final int generation;
    public final Ref.BooleanRef readyFlag;
    public final EpisodeStream preloadHandle;
    public final boolean reused;
    public final long startTime;
    public final Detail detail;
    public final Ref.BooleanRef frameFlag;

    /**
     * readyFlag and frameFlag are shared holder objects, so the PlaybackListener built in invoke
     * writes into the same holders this constructor received; the other values pass through to it
     * unchanged.
     */
    public PlayerSetupTask(MainActivity activity, String episodeId, long startPosition, int generation, Ref.BooleanRef readyFlag, EpisodeStream preloadHandle, boolean reused, long startTime, Detail detail, Ref.BooleanRef frameFlag) {
        this.activity = activity;
        this.episodeId = episodeId;
        this.startPosition = startPosition;
        this.generation = generation;
        this.readyFlag = readyFlag;
        this.preloadHandle = preloadHandle;
        this.reused = reused;
        this.startTime = startTime;
        this.detail = detail;
        this.frameFlag = frameFlag;
    }

    @Override
    public final Object invoke(Object value) {
        // The cast throws ClassCastException for any other type, and the following check rejects
        // null before anything on the activity changes.
        EpisodeStream remote = (EpisodeStream) value;
        Intrinsics.checkNotNullParameter(remote, "remote");
        MainActivity mainActivity = this.activity;
        // stream and lastError are updated on every call, even when an existing player is reused.
        mainActivity.stream = remote;
        mainActivity.lastError = remote.status.lastError;
        ExoPlayerImpl exoPlayer = mainActivity.player;
        // Only an activity without a player builds one, so the buffer settings, view binding and
        // audio setup below happen once per player.
        if (exoPlayer == null) {
            // These checks keep the durations ordered, 1000 and 2000 ≤ 15000 ≤ 30000; with these
            // constants each one passes.
            DefaultLoadControl.assertGreaterOrEqual(1000, 0, "bufferForPlaybackMs", "0");
            DefaultLoadControl.assertGreaterOrEqual(2000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            DefaultLoadControl.assertGreaterOrEqual(15000, 1000, "minBufferMs", "bufferForPlaybackMs");
            DefaultLoadControl.assertGreaterOrEqual(15000, 2000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            DefaultLoadControl.assertGreaterOrEqual(30000, 15000, "maxBufferMs", "minBufferMs");
            // The load control gets the same 15000 and 30000 values the checks above verified.
            DefaultLoadControl loadControl = new DefaultLoadControl(new DefaultAllocator(), 15000, 30000, 12582912);
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(mainActivity);
            // Decoder fallback lets playback try another decoder when the preferred one fails to
            // initialise.
            renderersFactory.enableDecoderFallback = true;
            ExoPlayerBuilder builder = new ExoPlayerBuilder(mainActivity, renderersFactory);
            // The builder's buildCalled flag must still be false when it is configured, and it is set to
            // true right before building. A second build from the same builder would fail this
            // check.
            Assertions.checkState(!builder.buildCalled);
            builder.loadControlSupplier = new EngineLambda(10, loadControl);
            Assertions.checkState(!builder.buildCalled);
            builder.buildCalled = true;
            exoPlayer = new ExoPlayerImpl(builder);
            mainActivity.player = exoPlayer;
            PlayerView playerView = mainActivity.playerView;
            // With no view at this moment the player is still built, just not shown.
            if (playerView != null) {
                playerView.setPlayer(exoPlayer);
            }
            AudioAttributes audioAttributes = new AudioAttributes(3);
            exoPlayer.verifyApplicationThread();
            if (!exoPlayer.released) {
                // Attributes are stored, sent to renderers and announced to listeners only when
                // they differ from the current ones; the message to the internal player below is
                // sent either way.
                boolean unchanged = Objects.equals(exoPlayer.audioAttributes, audioAttributes);
                ListenerSet listeners = exoPlayer.listeners;
                if (!unchanged) {
                    exoPlayer.audioAttributes = audioAttributes;
                    exoPlayer.sendRendererMessage(1, 3, audioAttributes);
                    listeners.sendEvent(20, new EngineLambda(13, audioAttributes));
                }
                AudioAttributes currentAttributes = exoPlayer.audioAttributes;
                SystemHandlerWrapper handler = exoPlayer.internalPlayer.handler;
                handler.getClass();
                SystemMessage message = SystemHandlerWrapper.obtainSystemMessage();
                message.message = handler.handler.obtainMessage(31, 1, 0, currentAttributes);
                message.sendToTarget();
                // Delivers any event queued by sendEvent above.
                listeners.flushEvents();
            }
            exoPlayer.verifyApplicationThread();
            if (!exoPlayer.released) {
                exoPlayer.audioBecomingNoisyManager.setEnabled(true);
            }
        }
        Library library = mainActivity.library;
        // A library that was never set throws here; the throw null after it is never reached.
        if (library == null) {
            Intrinsics.throwUninitializedPropertyAccessException("library");
            throw null;
        }
        float speed = library.getPlaybackSpeed();
        PlaybackParameters parameters = exoPlayer.getPlaybackParameters();
        // Only the speed is replaced. The pitch is kept from the player's current
        // parameters.
        exoPlayer.setPlaybackParameters(new PlaybackParameters(speed, parameters.pitch));
        PlaybackListener playbackListener = new PlaybackListener(mainActivity, exoPlayer, this.generation, this.episodeId, this.readyFlag, this.preloadHandle, this.reused, this.startTime, this.detail, this.frameFlag);
        // The activity keeps the listener it just registered, so a later call on the same player
        // removes that one first and only the current episode's listener stays registered.
        if (mainActivity.playbackListener != null) exoPlayer.removeListener(mainActivity.playbackListener);
        mainActivity.playbackListener = playbackListener;
        exoPlayer.listeners.add(playbackListener);
        // The data source factory wraps the remote stream, so media bytes for this item come from
        // that stream.
        EngineLambda dataSourceFactory = new EngineLambda(3, remote);
        DefaultExtractorsFactory extractors = new DefaultExtractorsFactory();
        EngineLambda extractorsFactory = new EngineLambda(1, extractors);
        int playbackState = 4;
        DefaultLoadErrorHandlingPolicy loadErrorPolicy = new DefaultLoadErrorHandlingPolicy(4, false);
        ClippingConfigurationBuilder clipping = new ClippingConfigurationBuilder();
        ListIterator emptyValues = Collections.emptyListIterator();
        List emptyStreamKeys = Collections.emptyList();
        List emptyList = Collections.EMPTY_LIST;
        RequestMetadata requestMetadata = RequestMetadata.EMPTY;
        String mediaId = this.episodeId;
        // The item URI is built from the episode id, and its local configuration declares the
        // fixed type video/mp4.
        String uriString = "exampletv://episode/".concat(mediaId);
        Uri uri;
        if (uriString == null) {
            uri = null;
        } else {
            uri = Uri.parse(uriString);
        }
        LocalConfiguration localConfiguration;
        if (uri != null) {
            localConfiguration = new LocalConfiguration(uri, "video/mp4", emptyStreamKeys);
        } else {
            localConfiguration = null;
        }
        // The media item uses default clipping and live settings with empty metadata.
        MediaItem mediaItem = new MediaItem(mediaId, new ClippingProperties(clipping), localConfiguration, new LiveConfiguration(), MediaMetadata.EMPTY, requestMetadata);
        ProgressiveMediaSource mediaSource = new ProgressiveMediaSource(mediaItem, dataSourceFactory, extractorsFactory, loadErrorPolicy);
        exoPlayer.verifyApplicationThread();
        List mediaSources = Collections.singletonList(mediaSource);
        exoPlayer.verifyApplicationThread();
        exoPlayer.verifyApplicationThread();
        exoPlayer.getCurrentWindowIndexInternal(exoPlayer.playbackInfo);
        exoPlayer.getCurrentPosition();
        exoPlayer.pendingOperationAcks++;
        ArrayList holders = exoPlayer.mediaSourceHolderSnapshots;
        // Any existing playlist entries are removed first, so afterwards the playlist holds only
        // this episode.
        if (!holders.isEmpty()) {
            exoPlayer.removeMediaSourceHolders(holders.size());
        }
        ArrayList newHolders = new ArrayList();
        int index = 0;
        // The list has one source, so this loop runs once, inserting at index 0 and keeping the
        // snapshot list in the same order as newHolders.
        while (index < mediaSources.size()) {
            MediaSourceHolder holder = new MediaSourceHolder((BaseMediaSource) mediaSources.get(index), exoPlayer.useLazyPreparation);
            newHolders.add(holder);
            holders.add(index, new MediaSourceHolderSnapshot(holder.uid, holder.mediaSource));
            index++;
        }
        // The shuffle order grows by the number of holders just added, one here.
        exoPlayer.shuffleOrder = exoPlayer.shuffleOrder.cloneAndInsert(newHolders.size());
        PlaylistTimeline timeline = new PlaylistTimeline(exoPlayer.mediaSourceHolderSnapshots, exoPlayer.shuffleOrder);
        boolean timelineEmpty = timeline.isEmpty();
        int windowCount = timeline.windowCount;
        if (!timelineEmpty && -1 >= windowCount) {
            throw new IllegalSeekPositionException();
        }
        // The starting window comes from the new timeline, taking the shuffle mode into account.
        int startWindow = timeline.getFirstWindowIndex(exoPlayer.shuffleModeEnabled);
        PlaybackInfo playbackInfo = exoPlayer.maskTimelineAndPosition(exoPlayer.playbackInfo, timeline, exoPlayer.getPeriodPositionUsOrMaskWindowPosition(timeline, startWindow, -9223372036854775807L));
        int state = playbackInfo.playbackState;
        // When the state is not 1, it becomes 2 if the timeline is non-empty and the window
        // exists, otherwise 4; for one item, windowCount 1 and startWindow 0 give 2.
        if (startWindow != -1) {
            if (state != 1) {
                state = (timeline.isEmpty() || startWindow >= windowCount) ? playbackState : 2;
            }
        }
        PlaybackInfo newPlaybackInfo = ExoPlayerImpl.maskPlaybackState(playbackInfo, state);
        // The new holders, shuffle order and start window go to the internal player; the position
        // passed is the unset time, and the seek below sets the actual one.
        exoPlayer.internalPlayer.handler.obtainMessage(17, new MediaSourceListUpdateMessage(newHolders, exoPlayer.shuffleOrder, startWindow, Util.msToUs(-9223372036854775807L))).sendToTarget();
        // A position discontinuity is reported only when the period uid changes and the old
        // timeline was not empty.
        exoPlayer.updatePlaybackInfo(newPlaybackInfo, 0, (exoPlayer.playbackInfo.periodId.periodUid.equals(newPlaybackInfo.periodId.periodUid) || exoPlayer.playbackInfo.timeline.isEmpty()) ? false : true, 4, exoPlayer.getCurrentPositionUsInternal(newPlaybackInfo), -1, false);
        long position = this.startPosition;
        // Negative start positions are clamped, so -1 starts at 0 and 42000 stays 42000.
        exoPlayer.seekToCurrentItem(5, position < 0 ? 0L : position);
        exoPlayer.prepare();
        // Playback starts only when the activity is started, wants playback, is not paused and has
        // no episode picker open; otherwise the player is prepared but held.
        boolean playWhenReady = mainActivity.started && mainActivity.wantsPlayback && !mainActivity.isPaused && mainActivity.episodePicker == null;
        exoPlayer.verifyApplicationThread();
        exoPlayer.updatePlayWhenReady(1, playWhenReady);
        // The Function1 contract needs a return value, and Unit marks that there is none to use.
        return Unit.INSTANCE;
    }
}
