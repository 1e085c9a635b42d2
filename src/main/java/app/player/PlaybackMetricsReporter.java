/*
 * Bundles several callback entry points that share two captured values. The one-argument invoke
 * stores a loaded track's format as a pending update on a MediaMetricsListener. accept forwards a
 * downstream format change to a MediaSourceEventListener. The FlagSet invoke processes one batch
 * of player events: it updates playback sessions, then emits error, track, network and state
 * metrics and applies the pending formats stored earlier. The two-Object invoke builds a series
 * label for a SeriesLabelListener. Which entry point is called decides what source and payload
 * must hold, because each one casts them without checking.
 */
package app.player;

import androidx.media3.common.C;
import androidx.media3.common.DrmInitData;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Format;
import androidx.media3.common.ParserException;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.Timeline;
import androidx.media3.common.Tracks;
import androidx.media3.common.TracksGroup;
import androidx.media3.common.util.Consumer;
import androidx.media3.common.util.IterationFinishedEvent;
import androidx.media3.common.util.ListenerSetEvent;
import androidx.media3.common.util.NetworkTypeObserver;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.FileDataSourceException;
import androidx.media3.datasource.HttpDataSourceException;
import androidx.media3.datasource.InvalidContentTypeException;
import androidx.media3.datasource.InvalidResponseCodeException;
import androidx.media3.datasource.UdpDataSourceException;
import androidx.media3.exoplayer.EngineTask;
import androidx.media3.exoplayer.ExoPlaybackException;
import androidx.media3.exoplayer.ExoPlayerImpl;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultPlaybackSessionManager;
import androidx.media3.exoplayer.analytics.ErrorInfo;
import androidx.media3.exoplayer.analytics.EventTime;
import androidx.media3.exoplayer.analytics.MediaMetricsListener;
import androidx.media3.exoplayer.analytics.MetricsEventBuilders;
import androidx.media3.exoplayer.analytics.PendingFormatUpdate;
import androidx.media3.exoplayer.analytics.PlaybackStateEventBuilders;
import androidx.media3.exoplayer.analytics.SessionDescriptor;
import androidx.media3.exoplayer.audio.InitializationException;
import androidx.media3.exoplayer.audio.WriteException;
import androidx.media3.exoplayer.drm.DrmSessionException;
import androidx.media3.exoplayer.drm.KeysExpiredException;
import androidx.media3.exoplayer.drm.UnsupportedDrmException;
import androidx.media3.exoplayer.mediacodec.DecoderInitializationException;
import androidx.media3.exoplayer.mediacodec.MediaCodecDecoderException;
import androidx.media3.exoplayer.source.EventDispatcher;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.MediaPeriodId;
import androidx.media3.exoplayer.source.MediaSourceEventListener;

import android.content.Context;
import android.media.DeniedByServerException;
import android.media.MediaCodec;
import android.media.MediaDrm;
import android.media.MediaDrmResetException;
import android.media.NotProvisionedException;
import android.media.metrics.NetworkEvent;
import android.media.metrics.PlaybackErrorEvent;
import android.media.metrics.PlaybackMetrics;
import android.media.metrics.PlaybackStateEvent;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.system.OsConstants;
import android.util.SparseArray;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Series;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Objects;
import java.util.UUID;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.text.StringsKt;

/**
 * Shared callback for several hooks; what the two captured values hold depends on
 * which of the interface methods is invoked.
 */
public final class PlaybackMetricsReporter implements Consumer, Function2, IterationFinishedEvent, ListenerSetEvent {
    /**
     * Second captured value: MediaLoadData for the one-argument invoke and accept, a Player for
     * the batch invoke, and a SeriesLabelListener for the label invoke.
     */
    public final Object payload;
    /**
     * First captured value: an EventTime, an EventDispatcher, a DefaultAnalyticsCollector or a
     * MainActivity, matching those same entry points in that order.
     */
    public final Object source;

    /**
     * Pairs with the label invoke: the listener receives the built text and the activity supplies
     * item titles.
     */
    public PlaybackMetricsReporter(SeriesLabelListener listener, MainActivity mainActivity) {
        this.payload = listener;
        this.source = mainActivity;
    }

    /**
     * The argument order is swapped against the other constructor: the first value goes to
     * source, the second to payload.
     */
    public /* synthetic */ PlaybackMetricsReporter(Object first, Object second) {
        this.source = first;
        this.payload = second;
    }

    /**
     * Stores the loaded track's format, tagged with the session that owns the event's media
     * period, so that a later event batch can report it as a track change.
     */
    @Override
    public final void invoke(Object target) {
        EventTime eventTime = (EventTime) this.source;
        MediaLoadData loadData = (MediaLoadData) this.payload;
        MediaMetricsListener listener = (MediaMetricsListener) target;
        // getClass() acts as a null check here and at the other getClass() calls: a null value
        // throws NullPointerException at that point.
        listener.getClass();
        MediaPeriodId mediaPeriodId = eventTime.mediaPeriodId;
        // Events that are not tied to a media period have no session, so their format is dropped.
        if (mediaPeriodId != null) {
            Format format = loadData.trackFormat;
            format.getClass();
            String sessionId = listener.sessionManager.getSessionForMediaPeriodId(eventTime.timeline, mediaPeriodId);
            PendingFormatUpdate pendingFormat = new PendingFormatUpdate(format, sessionId, 20);
            // Track types 0 and 2 both end up in pendingVideoFormat, 1 in pendingAudioFormat and 3
            // in pendingTextFormat; any other type stores nothing.
            int trackType = loadData.trackType;
            if (trackType != 0) {
                if (trackType == 1) {
                    listener.pendingAudioFormat = pendingFormat;
                    return;
                }
                if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    listener.pendingTextFormat = pendingFormat;
                    return;
                }
            }
            listener.pendingVideoFormat = pendingFormat;
        }
    }

    /**
     * Delivers a downstream format change to one MediaSourceEventListener, using the window index
     * and period id held by the captured dispatcher.
     */
    @Override
    public void accept(Object target) {
        EventDispatcher loadEvent = (EventDispatcher) this.source;
        ((MediaSourceEventListener) target).onDownstreamFormatChanged(loadEvent.windowIndex, loadEvent.mediaPeriodId, (MediaLoadData) this.payload);
    }

    /**
     * Handles one batch of analytics events in a fixed order. It builds the event-time map,
     * updates sessions per flag, refreshes timeline and DRM metrics, counts underruns and reports
     * a pending error. It then clears deselected formats, applies pending ones, reports network
     * and playback-state changes, and finally ends all sessions on flag 1028. Later steps read
     * fields written by earlier ones, such as the current formats and isSeeking.
     */
    @Override
    public void invoke(Object target, FlagSet flags) {
        DefaultAnalyticsCollector events = (DefaultAnalyticsCollector) this.source;
        Player currentPlayer = (Player) this.payload;
        MediaMetricsListener listener = (MediaMetricsListener) target;
        SparseArray eventTimes = events.eventTimes;
        // Copies only the event times for flags in this batch; a flag with no stored EventTime
        // throws at the getClass() check.
        SparseArray eventTimesByFlag = new SparseArray(flags.flags.size());
        for (int i = 0; i < flags.flags.size(); i++) {
            int flag = flags.get(i);
            EventTime eventTime = (EventTime) eventTimes.get(flag);
            eventTime.getClass();
            eventTimesByFlag.append(flag, eventTime);
        }
        listener.getClass();
        // An empty batch does nothing at all, not even the network or playback-state checks
        // further down.
        if (flags.flags.size() != 0) {
            for (int i = 0; i < flags.flags.size(); i++) {
                int flag = flags.get(i);
                EventTime eventTime = (EventTime) eventTimesByFlag.get(flag);
                eventTime.getClass();
                if (flag == 0) {
                    DefaultPlaybackSessionManager sessionManager = listener.sessionManager;
                    synchronized (sessionManager) {
                        // sessionManager.listener must be non-null here; a null value throws
                        // before any session is touched.
                        sessionManager.listener.getClass();
                        // The old timeline is kept so that each session can be re-resolved from it
                        // to the new one.
                        Timeline previousTimeline = sessionManager.currentTimeline;
                        sessionManager.currentTimeline = eventTime.timeline;
                        Iterator it = sessionManager.sessions.values().iterator();
                        while (it.hasNext()) {
                            SessionDescriptor session = (SessionDescriptor) it.next();
                            // A session is kept only while tryResolvingToNewTimeline(previous, new)
                            // holds and isFinishedAtEventTime(eventTime) does not; otherwise it is
                            // removed.
                            if (session.tryResolvingToNewTimeline(previousTimeline, sessionManager.currentTimeline) && !session.isFinishedAtEventTime(eventTime)) {
                                continue;
                            } else {
                                it.remove();
                                // Only sessions with isCreated set are passed to
                                // sessionManager.listener.onSessionFinished; the current session
                                // goes through sessionManager.clearCurrentSession first.
                                if (session.isCreated) {
                                    if (session.sessionId.equals(sessionManager.currentSessionId)) {
                                        sessionManager.clearCurrentSession(session);
                                    }
                                    sessionManager.listener.onSessionFinished(eventTime, session.sessionId);
                                }
                            }
                        }
                        sessionManager.updateCurrentSession(eventTime);
                    }
                } else if (flag == 11) {
                    // Flag 11 removes every session for which isFinishedAtEventTime(eventTime)
                    // holds, reading the reason saved in listener.discontinuityReason.
                    DefaultPlaybackSessionManager sessionManager = listener.sessionManager;
                    int reason = listener.discontinuityReason;
                    synchronized (sessionManager) {
                        sessionManager.listener.getClass();
                        boolean autoTransition = reason == 0;
                        Iterator it = sessionManager.sessions.values().iterator();
                        while (it.hasNext()) {
                            SessionDescriptor session = (SessionDescriptor) it.next();
                            if (session.isFinishedAtEventTime(eventTime)) {
                                it.remove();
                                if (session.isCreated) {
                                    boolean isCurrent = session.sessionId.equals(sessionManager.currentSessionId);
                                    if (autoTransition && isCurrent) {
                                        boolean wasActive = session.isActive;
                                    }
                                    if (isCurrent) {
                                        sessionManager.clearCurrentSession(session);
                                    }
                                    sessionManager.listener.onSessionFinished(eventTime, session.sessionId);
                                }
                            }
                        }
                        sessionManager.updateCurrentSession(eventTime);
                    }
                } else {
                    // Every other flag only forwards its event time to
                    // sessionManager.updateSessions.
                    listener.sessionManager.updateSessions(eventTime);
                }
            }
            // One timestamp, taken after the session updates, is shared by every event built
            // below, so they all report the same offset from startTimeMs.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            // flags.flags.get(n) tests whether flag n is in the batch, unlike flags.get(i) above,
            // which returns the i-th flag.
            if (flags.flags.get(0)) {
                EventTime eventTime = (EventTime) eventTimesByFlag.get(0);
                eventTime.getClass();
                // Work that writes to the metrics builder runs only while listener.metricsBuilder
                // is set.
                if (listener.metricsBuilder != null) {
                    listener.maybeUpdateTimelineMetrics(eventTime.timeline, eventTime.mediaPeriodId);
                }
            }
            if (flags.flags.get(2) && listener.metricsBuilder != null) {
                // Finds the first selected track, walking the groups in order, whose format
                // carries DrmInitData. If there is none, drmInitData stays null and no DRM type is
                // set.
                ListIterator groups = ((ExoPlayerImpl) currentPlayer).getCurrentTracks().groups.listIterator(0);
                DrmInitData drmInitData;
                search:
                while (true) {
                    if (!groups.hasNext()) {
                        drmInitData = null;
                        break;
                    }
                    TracksGroup group = (TracksGroup) groups.next();
                    for (int i = 0; i < group.length; i++) {
                        if (group.trackSelected[i]) {
                            drmInitData = group.mediaTrackGroup.formats[i].drmInitData;
                            if (drmInitData != null) {
                                break search;
                            }
                        }
                    }
                }
                if (drmInitData != null) {
                    PlaybackMetrics.Builder builder = listener.metricsBuilder;
                    // Scheme datas are checked in order and the first known UUID decides the type:
                    // Widevine gives 3, PlayReady 2 and ClearKey 6. If none matches, the value
                    // stays 1.
                    int scheme = 1;
                    int i = 0;
                    while (true) {
                        if (!(i < drmInitData.schemeDataCount)) {
                            break;
                        }
                        UUID uuid = drmInitData.schemeDatas[i].uuid;
                        if (uuid.equals(C.WIDEVINE_UUID)) {
                            scheme = 3;
                            break;
                        }
                        if (uuid.equals(C.PLAYREADY_UUID)) {
                            scheme = 2;
                            break;
                        }
                        if (uuid.equals(C.CLEARKEY_UUID)) {
                            scheme = 6;
                            break;
                        }
                        i++;
                    }
                    MetricsEventBuilders.setDrmType(builder, scheme);
                }
            }
            // Flag 1011 adds exactly one to audioUnderruns per batch.
            if (flags.flags.get(1011)) {
                listener.audioUnderruns++;
            }
            // A pending error is reported once, then cleared, and reportedEventsForCurrentSession
            // is set.
            PlaybackException error = listener.pendingPlayerError;
            if (error != null) {
                int errorCode = error.errorCode;
                Context context = listener.context;
                // An ioErrorType of 4 selects code 10 instead of 11 for content-type and parser
                // failures below.
                boolean manifestError = listener.ioErrorType == 4;
                ErrorInfo errorInfo;
                // Error code 1001 maps straight to 20 without looking at the cause.
                if (errorCode == 1001) {
                    errorInfo = new ErrorInfo(20, 0);
                } else {
                    boolean rendererError;
                    int formatSupport;
                    if (error instanceof ExoPlaybackException) {
                        ExoPlaybackException playbackError = (ExoPlaybackException) error;
                        // Renderer format support is read only from an ExoPlaybackException; any
                        // other PlaybackException counts as a non-renderer error with support 0.
                        rendererError = playbackError.type == ExoPlaybackException.TYPE_RENDERER;
                        formatSupport = playbackError.rendererFormatSupport;
                    } else {
                        rendererError = false;
                        formatSupport = 0;
                    }
                    Throwable cause = error.getCause();
                    // Past this point the error must have a cause; an error without one, other
                    // than code 1001, throws here.
                    cause.getClass();
                    if (cause instanceof IOException) {
                        if (cause instanceof InvalidResponseCodeException) {
                            errorInfo = new ErrorInfo(5, 0);
                        } else if (cause instanceof InvalidContentTypeException || cause instanceof ParserException) {
                            errorInfo = new ErrorInfo(manifestError ? 10 : 11, 0);
                        } else if (cause instanceof HttpDataSourceException || cause instanceof UdpDataSourceException) {
                            // When NetworkTypeObserver reports 1, code 3 is used whatever the inner
                            // cause is.
                            if (NetworkTypeObserver.getInstance(context).getNetworkType() == 1) {
                                errorInfo = new ErrorInfo(3, 0);
                            } else {
                                // When the network type is not 1, the data-source exception's own
                                // cause picks the code: 6 for an unknown host, 7 for a socket
                                // timeout and 8 otherwise.
                                Throwable innerCause = cause.getCause();
                                if (innerCause instanceof UnknownHostException) {
                                    errorInfo = new ErrorInfo(6, 0);
                                } else if (innerCause instanceof SocketTimeoutException) {
                                    errorInfo = new ErrorInfo(7, 0);
                                } else {
                                    errorInfo = new ErrorInfo(8, 0);
                                }
                            }
                        } else if (errorCode == 1002) {
                            // Reached only for IOException causes not matched above.
                            // Response-code, content-type, parser, HTTP and UDP causes therefore
                            // take precedence over errorCode 1002.
                            errorInfo = new ErrorInfo(21, 0);
                        } else if (cause instanceof DrmSessionException) {
                            Throwable drmCause = cause.getCause();
                            // A DrmSessionException cause without its own cause throws here.
                            drmCause.getClass();
                            if (drmCause instanceof MediaDrm.MediaDrmStateException) {
                                // The parsed diagnostic value becomes the sub-error code; only
                                // Util.getErrorCodeForMediaDrmErrorCode of it picks the main code.
                                int subCode = Util.getErrorCodeFromPlatformDiagnosticsInfo(((MediaDrm.MediaDrmStateException) drmCause)
                                        .getDiagnosticInfo());
                                int code;
                                // For example, a mapped value of 6003 gives main code 28, and
                                // subCode is still reported alongside it; any unlisted value gives
                                // 27.
                                switch (Util.getErrorCodeForMediaDrmErrorCode(subCode)) {
                                    case 6002:
                                        code = 24;
                                        break;
                                    case 6003:
                                        code = 28;
                                        break;
                                    case 6004:
                                        code = 25;
                                        break;
                                    case 6005:
                                        code = 26;
                                        break;
                                    default:
                                        code = 27;
                                        break;
                                }
                                errorInfo = new ErrorInfo(code, subCode);
                            } else if (drmCause instanceof MediaDrmResetException) {
                                // The remaining DRM causes map to fixed codes with sub-code 0, and
                                // any other cause gives 30.
                                errorInfo = new ErrorInfo(27, 0);
                            } else if (drmCause instanceof NotProvisionedException) {
                                errorInfo = new ErrorInfo(24, 0);
                            } else if (drmCause instanceof DeniedByServerException) {
                                errorInfo = new ErrorInfo(29, 0);
                            } else if (drmCause instanceof UnsupportedDrmException) {
                                errorInfo = new ErrorInfo(23, 0);
                            } else if (drmCause instanceof KeysExpiredException) {
                                errorInfo = new ErrorInfo(28, 0);
                            } else {
                                errorInfo = new ErrorInfo(30, 0);
                            }
                        } else if (cause instanceof FileDataSourceException && cause.getCause() instanceof FileNotFoundException) {
                            // Reached only when the cause's own cause is a FileNotFoundException.
                            // That exception's cause decides the code: 32 for an ErrnoException
                            // with EACCES, 31 otherwise.
                            Throwable fileCause = cause.getCause();
                            fileCause.getClass();
                            Throwable errnoCause = fileCause.getCause();
                            if (errnoCause instanceof ErrnoException
                                    && ((ErrnoException) errnoCause).errno == OsConstants.EACCES) {
                                errorInfo = new ErrorInfo(32, 0);
                            } else {
                                errorInfo = new ErrorInfo(31, 0);
                            }
                        } else {
                            // Any other IOException falls back to code 9.
                            errorInfo = new ErrorInfo(9, 0);
                        }
                    } else if (rendererError && (formatSupport == 0 || formatSupport == 1)) {
                        // Non-IOException causes are checked against renderer format support
                        // first: 0 or 1 gives 35, 3 gives 15 and 2 gives 23, each with sub-code 0.
                        // The cause classes are tested only after that.
                        errorInfo = new ErrorInfo(35, 0);
                    } else if (rendererError && formatSupport == 3) {
                        errorInfo = new ErrorInfo(15, 0);
                    } else if (rendererError && formatSupport == 2) {
                        errorInfo = new ErrorInfo(23, 0);
                    } else if (cause instanceof MediaCodecDecoderException) {
                        // The decoder's diagnostic info string is parsed into the sub-error code.
                        errorInfo = new ErrorInfo(13, Util.getErrorCodeFromPlatformDiagnosticsInfo(((MediaCodecDecoderException) cause).diagnosticInfo));
                    } else if (cause instanceof DecoderInitializationException) {
                        errorInfo = new ErrorInfo(14, ((DecoderInitializationException) cause).errorCode);
                    } else if (cause instanceof OutOfMemoryError) {
                        // Shares code 14 with DecoderInitializationException but always reports
                        // sub-code 0.
                        errorInfo = new ErrorInfo(14, 0);
                    } else if (cause instanceof InitializationException) {
                        // Audio failures carry their own numbers as sub-codes: the audio track
                        // state for code 17 and the write error code for code 18.
                        errorInfo = new ErrorInfo(17, ((InitializationException) cause).audioTrackState);
                    } else if (cause instanceof WriteException) {
                        errorInfo = new ErrorInfo(18, ((WriteException) cause).errorCode);
                    } else if (cause instanceof MediaCodec.CryptoException) {
                        // The raw crypto error code is kept as the sub-error code, while
                        // Util.getErrorCodeForMediaDrmErrorCode of it selects the main code.
                        int cryptoCode = ((MediaCodec.CryptoException) cause).getErrorCode();
                        int code;
                        switch (Util.getErrorCodeForMediaDrmErrorCode(cryptoCode)) {
                            case 6002:
                                code = 24;
                                break;
                            case 6003:
                                code = 28;
                                break;
                            case 6004:
                                code = 25;
                                break;
                            case 6005:
                                code = 26;
                                break;
                            default:
                                code = 27;
                                break;
                        }
                        errorInfo = new ErrorInfo(code, cryptoCode);
                    } else {
                        // Any cause not matched above reports code 22.
                        errorInfo = new ErrorInfo(22, 0);
                    }
                }
                // Times are relative to listener.startTimeMs: elapsedRealtime 15000 with
                // startTimeMs 12000 gives 3000 ms.
                PlaybackErrorEvent errorEvent = MetricsEventBuilders.newPlaybackErrorEventBuilder().setTimeSinceCreatedMillis(elapsedRealtime - listener.startTimeMs)
                        .setErrorCode(errorInfo.errorCode).setSubErrorCode(errorInfo.subErrorCode).setException(error).build();
                // Built events are handed to listener.executor, not sent on this thread.
                listener.executor.execute(new EngineTask(listener, errorEvent, 16));
                listener.reportedEventsForCurrentSession = true;
                listener.pendingPlayerError = null;
            }
            // When flag 2 is present but no video, audio or text track is selected, the current
            // formats are left alone. Otherwise each unselected type's current format is cleared
            // and reported as a change to null.
            if (flags.flags.get(2)) {
                Tracks tracks = ((ExoPlayerImpl) currentPlayer).getCurrentTracks();
                // Types 2, 1 and 3 are checked, the same types the one-argument invoke stores in
                // the video, audio and text slots.
                boolean videoSelected = tracks.isTypeSelected(2);
                boolean audioSelected = tracks.isTypeSelected(1);
                boolean textSelected = tracks.isTypeSelected(3);
                if (videoSelected || audioSelected || textSelected) {
                    if (!videoSelected && !Objects.equals(listener.currentVideoFormat, null)) {
                        listener.currentVideoFormat = null;
                        // Track-change kinds are 1 for video, 0 for audio and 2 for text here, and
                        // again when the pending formats are applied below.
                        listener.reportTrackChangeEvent(1, elapsedRealtime, null);
                    }
                    if (!audioSelected && !Objects.equals(listener.currentAudioFormat, null)) {
                        listener.currentAudioFormat = null;
                        listener.reportTrackChangeEvent(0, elapsedRealtime, null);
                    }
                    if (!textSelected && !Objects.equals(listener.currentTextFormat, null)) {
                        listener.currentTextFormat = null;
                        listener.reportTrackChangeEvent(2, elapsedRealtime, null);
                    }
                }
            }
            // A pending format is applied only when listener.canReportPendingFormatUpdate accepts
            // it, and the pending slot is then cleared.
            if (listener.canReportPendingFormatUpdate(listener.pendingVideoFormat)) {
                Format videoFormat = (Format) listener.pendingVideoFormat.format;
                // A video format with height == -1 stays pending in pendingVideoFormat until a
                // later batch.
                if (videoFormat.height != -1) {
                    // A change event is sent only when the format differs from the current one,
                    // but the pending slot is cleared either way.
                    if (!Objects.equals(listener.currentVideoFormat, videoFormat)) {
                        listener.currentVideoFormat = videoFormat;
                        listener.reportTrackChangeEvent(1, elapsedRealtime, videoFormat);
                    }
                    listener.pendingVideoFormat = null;
                }
            }
            if (listener.canReportPendingFormatUpdate(listener.pendingAudioFormat)) {
                Format audioFormat = (Format) listener.pendingAudioFormat.format;
                if (!Objects.equals(listener.currentAudioFormat, audioFormat)) {
                    listener.currentAudioFormat = audioFormat;
                    listener.reportTrackChangeEvent(0, elapsedRealtime, audioFormat);
                }
                listener.pendingAudioFormat = null;
            }
            if (listener.canReportPendingFormatUpdate(listener.pendingTextFormat)) {
                Format textFormat = (Format) listener.pendingTextFormat.format;
                if (!Objects.equals(listener.currentTextFormat, textFormat)) {
                    listener.currentTextFormat = textFormat;
                    listener.reportTrackChangeEvent(2, elapsedRealtime, textFormat);
                }
                listener.pendingTextFormat = null;
            }
            int networkType;
            // Maps the observer's network type to the value sent in NetworkEvent. For example,
            // observer type 3 is sent as 4, and unlisted types such as 6 or 8 become 1.
            switch (NetworkTypeObserver.getInstance(listener.context).getNetworkType()) {
                case 0:
                    networkType = 0;
                    break;
                case 1:
                    networkType = 9;
                    break;
                case 2:
                    networkType = 2;
                    break;
                case 3:
                    networkType = 4;
                    break;
                case 4:
                    networkType = 5;
                    break;
                case 5:
                    networkType = 6;
                    break;
                case 7:
                    networkType = 3;
                    break;
                case 9:
                    networkType = 8;
                    break;
                case 10:
                    networkType = 7;
                    break;
                default:
                    networkType = 1;
                    break;
            }
            // Only a change is sent, so later batches on the same network emit nothing.
            if (networkType != listener.currentNetworkType) {
                listener.currentNetworkType = networkType;
                NetworkEvent networkEvent = MetricsEventBuilders.newNetworkEventBuilder().setNetworkType(networkType)
                        .setTimeSinceCreatedMillis(elapsedRealtime - listener.startTimeMs).build();
                listener.executor.execute(new EngineTask(listener, networkEvent, 15));
            }
            ExoPlayerImpl exoPlayer = (ExoPlayerImpl) currentPlayer;
            // isSeeking is cleared once the player leaves state 2; while it is set the reported
            // state is 5.
            if (exoPlayer.getPlaybackState() != 2) {
                listener.isSeeking = false;
            }
            exoPlayer.verifyApplicationThread();
            // hasFatalError is cleared when playbackInfo.playbackError is null and set by flag 10;
            // while set, state 13 wins unless isSeeking is set.
            if (exoPlayer.playbackInfo.playbackError == null) {
                listener.hasFatalError = false;
            } else if (flags.flags.get(10)) {
                listener.hasFatalError = true;
            }
            int playbackState = exoPlayer.getPlaybackState();
            // Starts from the last reported state, so cases not handled below keep it unchanged,
            // for example player state 1 while the reported state is still 0.
            int state = listener.currentPlaybackState;
            // Precedence is isSeeking, then hasFatalError, then the player's playback state.
            if (listener.isSeeking) {
                state = 5;
            } else if (!listener.hasFatalError) {
                if (playbackState == 4) {
                    // Player state 4 reports 11.
                    state = 11;
                } else if (playbackState == 2) {
                    int previousState = listener.currentPlaybackState;
                    // While buffering (player state 2), a previous state of 0, 2 or 12 keeps 2.
                    // Otherwise the result is 6 when set to play, 10 when playback is suppressed
                    // and 7 when not set to play. For example, buffering after state 3 while
                    // playing unsuppressed gives 6.
                    if (previousState == 0 || previousState == 2 || previousState == 12) {
                        state = 2;
                    } else if (exoPlayer.getPlayWhenReady()) {
                        exoPlayer.verifyApplicationThread();
                        if (exoPlayer.playbackInfo.playbackSuppressionReason != 0) {
                            state = 10;
                        } else {
                            state = 6;
                        }
                    } else {
                        state = 7;
                    }
                } else if (playbackState == 3) {
                    // Player state 3 reports 3 when playing unsuppressed, 9 when suppressed and 4
                    // when not set to play.
                    if (exoPlayer.getPlayWhenReady()) {
                        exoPlayer.verifyApplicationThread();
                        if (exoPlayer.playbackInfo.playbackSuppressionReason != 0) {
                            state = 9;
                        } else {
                            state = 3;
                        }
                    } else {
                        state = 4;
                    }
                } else if (playbackState == 1 && listener.currentPlaybackState != 0) {
                    // Player state 1 reports 12 only once some state other than 0 has been
                    // reported.
                    state = 12;
                }
            } else {
                state = 13;
            }
            // Only a changed state is sent, and sending it also sets
            // reportedEventsForCurrentSession.
            if (listener.currentPlaybackState != state) {
                listener.currentPlaybackState = state;
                listener.reportedEventsForCurrentSession = true;
                PlaybackStateEvent stateEvent = PlaybackStateEventBuilders.newPlaybackStateEventBuilder().setState(listener.currentPlaybackState)
                        .setTimeSinceCreatedMillis(elapsedRealtime - listener.startTimeMs).build();
                listener.executor.execute(new EngineTask(listener, stateEvent, 18));
            }
            if (flags.flags.get(1028)) {
                // Flag 1028 hands the current session to sessionManager.clearCurrentSession first,
                // then empties the whole map.
                DefaultPlaybackSessionManager sessionManager = listener.sessionManager;
                // This EventTime is present, because the first loop would already have thrown for
                // a missing one.
                EventTime eventTime = (EventTime) eventTimesByFlag.get(1028);
                eventTime.getClass();
                synchronized (sessionManager) {
                    String currentSessionId = sessionManager.currentSessionId;
                    if (currentSessionId != null) {
                        // The current id must still be in the map; a missing entry throws at the
                        // getClass() check.
                        SessionDescriptor currentSession = (SessionDescriptor) sessionManager.sessions.get(currentSessionId);
                        currentSession.getClass();
                        sessionManager.clearCurrentSession(currentSession);
                    }
                    // Unlike flags 0 and 11, this removes every session, not only the finished
                    // ones.
                    Iterator it = sessionManager.sessions.values().iterator();
                    while (it.hasNext()) {
                        SessionDescriptor session = (SessionDescriptor) it.next();
                        it.remove();
                        if (session.isCreated) {
                            MediaMetricsListener sessionListener = sessionManager.listener;
                            // Removed sessions with isCreated set are passed on only while
                            // sessionManager.listener is non-null.
                            if (sessionListener != null) {
                                sessionListener.onSessionFinished(eventTime, session.sessionId);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the display text for a series item, hands it to the listener and returns Unit on
     * every path.
     */
    @Override
    public Object invoke(Object itemArgument, Object labelArgument) {
        SeriesLabelListener labelListener = (SeriesLabelListener) this.payload;
        MainActivity mainActivity = (MainActivity) this.source;
        Series item = (Series) itemArgument;
        String label = (String) labelArgument;
        String text;
        // Labels with this prefix are replaced by the item's title; others are joined with it.
        if (StringsKt.startsWith(label, "\u7b2c ", false)) {
            // The label text is dropped in this case, and only the item title is passed on.
            text = mainActivity.itemTitle(item);
        } else {
            // Blank entries are removed before joining. A blank label gives the title alone, and a
            // blank label with a blank title gives an empty string.
            Iterable parts = CollectionsKt.listOf(new String[]{label, mainActivity.itemTitle(item)});
            ArrayList nonBlankParts = new ArrayList<>();
            for (Object part : parts) {
                if (!StringsKt.isBlank((String) part)) {
                    nonBlankParts.add(part);
                }
            }
            // A limit of -1 leaves the list untruncated, so the "..." text does not appear.
            text = CollectionsKt.joinToString(nonBlankParts, " \u00b7 ", "", "", -1, "...", null);
        }
        labelListener.onLabel(item, text);
        return Unit.INSTANCE;
    }
}
