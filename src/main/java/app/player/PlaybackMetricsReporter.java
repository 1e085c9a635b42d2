package app.player;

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
public final class PlaybackMetricsReporter implements s.f_2, Function2, s.k_2, s.j_2 {
    /**
     * Which interface method runs decides the real types of both fields; each method casts them
     * itself and throws ClassCastException if the instance was built for another hook.
     */
    public final Object player;
    public final Object activity;

    public PlaybackMetricsReporter(SeriesLabelListener listener, MainActivity mainActivity) {
        this.player = listener;
        this.activity = mainActivity;
    }

    /**
     * The argument order is swapped against the other constructor: the first value goes to
     * activity, the second to player.
     */
    public /* synthetic */ PlaybackMetricsReporter(Object obj, Object obj2) {
        this.activity = obj;
        this.player = obj2;
    }

    @Override
    public final void a(Object obj) {
        x.a_2 eventTime = (x.a_2) this.activity;
        D.o_2 loadData = (D.o_2) this.player;
        x.i_2 listener = (x.i_2) obj;
        // getClass() only forces a NullPointerException here when the argument is null.
        listener.getClass();
        D.r_2 mediaPeriodId = eventTime.d;
        // Without a media period id no session id can be derived, so the format is dropped, not
        // kept pending.
        if (mediaPeriodId != null) {
            p.p_2 format = loadData.b;
            format.getClass();
            String sessionId = listener.c.c(eventTime.b, mediaPeriodId);
            B.d_2 pendingFormat = new B.d_2(format, sessionId, 20);
            // Track types 0 and 2 both end up in p, 1 in q and 3 in r; any other type stores
            // nothing.
            int trackType = loadData.a;
            if (trackType != 0) {
                if (trackType == 1) {
                    listener.q = pendingFormat;
                    return;
                }
                if (trackType != 2) {
                    if (trackType != 3) {
                        return;
                    }
                    listener.r = pendingFormat;
                    return;
                }
            }
            listener.p = pendingFormat;
        }
    }

    @Override
    public void accept(Object obj) {
        D.x_2 loadEvent = (D.x_2) this.activity;
        ((D.y_2) obj).o(loadEvent.a, loadEvent.b, (D.o_2) this.player);
    }

    @Override
    public void b(Object obj, p.n_2 flags) {
        x.d_2 events = (x.d_2) this.activity;
        p.L_2 currentPlayer = (p.L_2) this.player;
        x.i_2 listener = (x.i_2) obj;
        SparseArray eventTimes = events.e;
        // Event times are copied first, so a flag with no stored event time throws before any
        // listener or session state changes.
        SparseArray eventTimesByFlag = new SparseArray(flags.a.size());
        for (int i = 0; i < flags.a.size(); i++) {
            int flag = flags.a(i);
            x.a_2 eventTime = (x.a_2) eventTimes.get(flag);
            eventTime.getClass();
            eventTimesByFlag.append(flag, eventTime);
        }
        listener.getClass();
        // An empty flag set reports nothing at all.
        if (flags.a.size() != 0) {
            for (int i = 0; i < flags.a.size(); i++) {
                int flag = flags.a(i);
                x.a_2 eventTime = (x.a_2) eventTimesByFlag.get(flag);
                eventTime.getClass();
                if (flag == 0) {
                    x.f_2 sessionManager = listener.c;
                    // Session map changes are made under the manager's lock.
                    synchronized (sessionManager) {
                        sessionManager.d.getClass();
                        p.P_2 previousTimeline = sessionManager.e;
                        // The new timeline is stored before the loop because each session is
                        // checked against both the previous and the new one.
                        sessionManager.e = eventTime.b;
                        Iterator it = sessionManager.c.values().iterator();
                        while (it.hasNext()) {
                            x.e_2 session = (x.e_2) it.next();
                            // A session is kept only while b(previous, new) holds and a(eventTime)
                            // does not; otherwise it is removed.
                            if (session.b(previousTimeline, sessionManager.e) && !session.a(eventTime)) {
                                continue;
                            } else {
                                it.remove();
                                // Only sessions with e set are passed to d.d; the current session
                                // goes through sessionManager.a first.
                                if (session.e) {
                                    if (session.a.equals(sessionManager.f)) {
                                        sessionManager.a(session);
                                    }
                                    sessionManager.d.d(eventTime, session.a);
                                }
                            }
                        }
                        // Called only after all stale sessions are gone from the map.
                        sessionManager.d(eventTime);
                    }
                } else if (flag == 11) {
                    // Flag 11 removes every session for which a(eventTime) holds, reading the
                    // reason saved in listener.l.
                    x.f_2 sessionManager = listener.c;
                    int reason = listener.l;
                    synchronized (sessionManager) {
                        sessionManager.d.getClass();
                        boolean autoTransition = reason == 0;
                        Iterator it = sessionManager.c.values().iterator();
                        while (it.hasNext()) {
                            x.e_2 session = (x.e_2) it.next();
                            if (session.a(eventTime)) {
                                it.remove();
                                if (session.e) {
                                    boolean isCurrent = session.a.equals(sessionManager.f);
                                    if (autoTransition && isCurrent) {
                                        boolean sessionFlag = session.f;
                                    }
                                    if (isCurrent) {
                                        sessionManager.a(session);
                                    }
                                    sessionManager.d.d(eventTime, session.a);
                                }
                            }
                        }
                        sessionManager.d(eventTime);
                    }
                } else {
                    // Every other flag only forwards its event time to sessionManager.e.
                    listener.c.e(eventTime);
                }
            }
            // One timestamp serves every event in this batch, so their times since creation agree.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            if (flags.a.get(0)) {
                x.a_2 eventTime = (x.a_2) eventTimesByFlag.get(0);
                eventTime.getClass();
                // Work that writes to the metrics builder runs only while listener.k is set.
                if (listener.k != null) {
                    listener.c(eventTime.b, eventTime.d);
                }
            }
            // Takes DRM init data from the first selected track format in group order that has
            // any.
            if (flags.a.get(2) && listener.k != null) {
                ListIterator groups = ((w.B_2) currentPlayer).y().a.listIterator(0);
                p.k_2 drmInitData;
                search:
                while (true) {
                    if (!groups.hasNext()) {
                        drmInitData = null;
                        break;
                    }
                    p.W_2 group = (p.W_2) groups.next();
                    for (int i = 0; i < group.a; i++) {
                        if (group.e[i]) {
                            drmInitData = group.b.d[i].r;
                            if (drmInitData != null) {
                                break search;
                            }
                        }
                    }
                }
                if (drmInitData != null) {
                    PlaybackMetrics.Builder builder = (PlaybackMetrics.Builder) listener.k;
                    // Stays 1 when no entry matches; the first entry matching any of the three
                    // UUIDs decides the scheme.
                    int scheme = 1;
                    int i = 0;
                    while (true) {
                        if (!(i < drmInitData.g)) {
                            break;
                        }
                        UUID uuid = drmInitData.d[i].e;
                        if (uuid.equals(p.e_2.d)) {
                            scheme = 3;
                            break;
                        }
                        if (uuid.equals(p.e_2.e)) {
                            scheme = 2;
                            break;
                        }
                        if (uuid.equals(p.e_2.c)) {
                            scheme = 6;
                            break;
                        }
                        i++;
                    }
                    B.v_2.n(builder, scheme);
                }
            }
            if (flags.a.get(1011)) {
                listener.A++;
            }
            // A pending error is reported once, then cleared, and B_3 is set.
            p.F_2 error = listener.o;
            if (error != null) {
                int errorCode = error.d;
                Context context = listener.a;
                boolean manifestError = listener.w == 4;
                G0.c_2 errorInfo;
                // Error code 1001 is mapped before the cause is looked at.
                if (errorCode == 1001) {
                    errorInfo = new G0.c_2(20, 0);
                } else {
                    boolean rendererError;
                    int formatSupport;
                    if (error instanceof w.n_2) {
                        w.n_2 playbackError = (w.n_2) error;
                        rendererError = playbackError.f == 1;
                        formatSupport = playbackError.j;
                    } else {
                        rendererError = false;
                        formatSupport = 0;
                    }
                    // The order of checks matters: any IOException cause is classified before the
                    // renderer and format support checks are reached.
                    Throwable cause = error.getCause();
                    // An error without a cause throws a NullPointerException here.
                    cause.getClass();
                    if (cause instanceof IOException) {
                        if (cause instanceof u.h_2) {
                            errorInfo = new G0.c_2(5, 0);
                        } else if (cause instanceof u.g_2 || cause instanceof p.E_2) {
                            errorInfo = new G0.c_2(manifestError ? 10 : 11, 0);
                        } else if (cause instanceof u.f_2 || cause instanceof u.k_2) {
                            // When s.q_2 reports 1, code 3 is used whatever the inner cause is.
                            if (s.q_2.a(context).b() == 1) {
                                errorInfo = new G0.c_2(3, 0);
                            } else {
                                Throwable innerCause = cause.getCause();
                                if (innerCause instanceof UnknownHostException) {
                                    errorInfo = new G0.c_2(6, 0);
                                } else if (innerCause instanceof SocketTimeoutException) {
                                    errorInfo = new G0.c_2(7, 0);
                                } else {
                                    errorInfo = new G0.c_2(8, 0);
                                }
                            }
                        } else if (errorCode == 1002) {
                            errorInfo = new G0.c_2(21, 0);
                        } else if (cause instanceof z.b_2) {
                            Throwable drmCause = cause.getCause();
                            // A z.b_2 cause without its own cause throws here.
                            drmCause.getClass();
                            if (drmCause instanceof MediaDrm.MediaDrmStateException) {
                                // The parsed diagnostic value becomes the sub-error code; only
                                // s.x_2.q of it picks the main code.
                                int subCode = s.x_2.r(((MediaDrm.MediaDrmStateException) drmCause)
                                        .getDiagnosticInfo());
                                int code;
                                switch (s.x_2.q(subCode)) {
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
                                errorInfo = new G0.c_2(code, subCode);
                            } else if (drmCause instanceof MediaDrmResetException) {
                                errorInfo = new G0.c_2(27, 0);
                            } else if (drmCause instanceof NotProvisionedException) {
                                errorInfo = new G0.c_2(24, 0);
                            } else if (drmCause instanceof DeniedByServerException) {
                                errorInfo = new G0.c_2(29, 0);
                            } else if (drmCause instanceof z.h_2) {
                                errorInfo = new G0.c_2(23, 0);
                            } else if (drmCause instanceof z.a_2) {
                                errorInfo = new G0.c_2(28, 0);
                            } else {
                                errorInfo = new G0.c_2(30, 0);
                            }
                        } else if (cause instanceof u.d_2 && cause.getCause() instanceof FileNotFoundException) {
                            Throwable fileCause = cause.getCause();
                            fileCause.getClass();
                            Throwable errnoCause = fileCause.getCause();
                            // An ErrnoException with EACCES under the file cause gives 32;
                            // anything else gives 31.
                            if (errnoCause instanceof ErrnoException
                                    && ((ErrnoException) errnoCause).errno == OsConstants.EACCES) {
                                errorInfo = new G0.c_2(32, 0);
                            } else {
                                errorInfo = new G0.c_2(31, 0);
                            }
                        } else {
                            errorInfo = new G0.c_2(9, 0);
                        }
                    } else if (rendererError && (formatSupport == 0 || formatSupport == 1)) {
                        errorInfo = new G0.c_2(35, 0);
                    } else if (rendererError && formatSupport == 3) {
                        errorInfo = new G0.c_2(15, 0);
                    } else if (rendererError && formatSupport == 2) {
                        errorInfo = new G0.c_2(23, 0);
                    } else if (cause instanceof B.w_2) {
                        errorInfo = new G0.c_2(13, s.x_2.r(((B.w_2) cause).g));
                    } else if (cause instanceof B.s_2) {
                        errorInfo = new G0.c_2(14, ((B.s_2) cause).d);
                    } else if (cause instanceof OutOfMemoryError) {
                        // Shares code 14 with B.s_2 but always reports sub-code 0.
                        errorInfo = new G0.c_2(14, 0);
                    } else if (cause instanceof y.l_2) {
                        errorInfo = new G0.c_2(17, ((y.l_2) cause).d);
                    } else if (cause instanceof y.m_2) {
                        errorInfo = new G0.c_2(18, ((y.m_2) cause).d);
                    } else if (cause instanceof MediaCodec.CryptoException) {
                        // The raw crypto error code is kept as the sub-error code, while s.x_2.q
                        // of it selects the main code.
                        int cryptoCode = ((MediaCodec.CryptoException) cause).getErrorCode();
                        int code;
                        switch (s.x_2.q(cryptoCode)) {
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
                        errorInfo = new G0.c_2(code, cryptoCode);
                    } else {
                        errorInfo = new G0.c_2(22, 0);
                    }
                }
                // Times are relative to listener.e: elapsedRealtime 15000 with e 12000 gives 3000
                // ms.
                PlaybackErrorEvent errorEvent = B.v_2.f().setTimeSinceCreatedMillis(elapsedRealtime - listener.e)
                        .setErrorCode(errorInfo.a).setSubErrorCode(errorInfo.b).setException(error).build();
                // Built events are handed to listener.b's executor, not sent on this thread.
                listener.b.execute(new D.v_2(listener, errorEvent, 16));
                listener.B_3 = true;
                listener.o = null;
            }
            if (flags.a.get(2)) {
                p.X_2 tracks = ((w.B_2) currentPlayer).y();
                boolean videoSelected = tracks.a(2);
                boolean audioSelected = tracks.a(1);
                boolean textSelected = tracks.a(3);
                // A type that is no longer selected clears its last format and reports null, but
                // only when at least one of video, audio or text is selected.
                if (videoSelected || audioSelected || textSelected) {
                    if (!videoSelected && !Objects.equals(listener.s_3, null)) {
                        listener.s_3 = null;
                        listener.e(1, elapsedRealtime, null);
                    }
                    if (!audioSelected && !Objects.equals(listener.t, null)) {
                        listener.t = null;
                        listener.e(0, elapsedRealtime, null);
                    }
                    if (!textSelected && !Objects.equals(listener.u, null)) {
                        listener.u = null;
                        listener.e(2, elapsedRealtime, null);
                    }
                }
            }
            // A pending format is applied only when listener.a accepts it, and the pending slot is
            // then cleared.
            if (listener.a(listener.p)) {
                p.p_2 videoFormat = (p.p_2) listener.p.e;
                // A video format with v == -1 stays pending in p until a later batch.
                if (videoFormat.v != -1) {
                    if (!Objects.equals(listener.s_3, videoFormat)) {
                        listener.s_3 = videoFormat;
                        listener.e(1, elapsedRealtime, videoFormat);
                    }
                    listener.p = null;
                }
            }
            if (listener.a(listener.q)) {
                p.p_2 audioFormat = (p.p_2) listener.q.e;
                if (!Objects.equals(listener.t, audioFormat)) {
                    listener.t = audioFormat;
                    listener.e(0, elapsedRealtime, audioFormat);
                }
                listener.q = null;
            }
            if (listener.a(listener.r)) {
                p.p_2 textFormat = (p.p_2) listener.r.e;
                if (!Objects.equals(listener.u, textFormat)) {
                    listener.u = textFormat;
                    listener.e(2, elapsedRealtime, textFormat);
                }
                listener.r = null;
            }
            int networkType;
            // Any value not listed maps to 1.
            switch (s.q_2.a(listener.a).b()) {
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
            // Only a change is reported, so repeated batches on the same network send nothing.
            if (networkType != listener.n) {
                listener.n = networkType;
                NetworkEvent networkEvent = B.v_2.b().setNetworkType(networkType)
                        .setTimeSinceCreatedMillis(elapsedRealtime - listener.e).build();
                listener.b.execute(new D.v_2(listener, networkEvent, 15));
            }
            w.B_2 exoPlayer = (w.B_2) currentPlayer;
            // v is cleared once the player leaves state 2; while v is set the reported state is 5.
            if (exoPlayer.D() != 2) {
                listener.v = false;
            }
            exoPlayer.a0();
            // x_3 is cleared when j0.f is null and set by flag 10; while set, state 13 wins unless
            // v is set.
            if (exoPlayer.j0.f == null) {
                listener.x_3 = false;
            } else if (flags.a.get(10)) {
                listener.x_3 = true;
            }
            int playbackState = exoPlayer.D();
            int state = listener.m;
            // Precedence is v, then x_3, then the player's playback state.
            if (listener.v) {
                state = 5;
            } else if (!listener.x_3) {
                if (playbackState == 4) {
                    state = 11;
                } else if (playbackState == 2) {
                    int previousState = listener.m;
                    // From previous states 0, 2 or 12 the state stays 2 rather than moving to 10,
                    // 6 or 7.
                    if (previousState == 0 || previousState == 2 || previousState == 12) {
                        state = 2;
                    } else if (exoPlayer.B()) {
                        exoPlayer.a0();
                        if (exoPlayer.j0.n != 0) {
                            state = 10;
                        } else {
                            state = 6;
                        }
                    } else {
                        state = 7;
                    }
                } else if (playbackState == 3) {
                    if (exoPlayer.B()) {
                        exoPlayer.a0();
                        if (exoPlayer.j0.n != 0) {
                            state = 9;
                        } else {
                            state = 3;
                        }
                    } else {
                        state = 4;
                    }
                } else if (playbackState == 1 && listener.m != 0) {
                    state = 12;
                }
            } else {
                state = 13;
            }
            // Only a changed state is sent, and sending it also sets B_3.
            if (listener.m != state) {
                listener.m = state;
                listener.B_3 = true;
                PlaybackStateEvent stateEvent = x.g_2.i().setState(listener.m)
                        .setTimeSinceCreatedMillis(elapsedRealtime - listener.e).build();
                listener.b.execute(new D.v_2(listener, stateEvent, 18));
            }
            if (flags.a.get(1028)) {
                // Flag 1028 hands the current session to sessionManager.a first, then empties the
                // whole map.
                x.f_2 sessionManager = listener.c;
                x.a_2 eventTime = (x.a_2) eventTimesByFlag.get(1028);
                eventTime.getClass();
                synchronized (sessionManager) {
                    String currentSessionId = sessionManager.f;
                    if (currentSessionId != null) {
                        x.e_2 currentSession = (x.e_2) sessionManager.c.get(currentSessionId);
                        // The current id must be present in the map, otherwise this throws.
                        currentSession.getClass();
                        sessionManager.a(currentSession);
                    }
                    Iterator it = sessionManager.c.values().iterator();
                    while (it.hasNext()) {
                        x.e_2 session = (x.e_2) it.next();
                        it.remove();
                        if (session.e) {
                            x.i_2 sessionListener = sessionManager.d;
                            // Removed sessions with e set are passed on only while d is non-null.
                            if (sessionListener != null) {
                                sessionListener.d(eventTime, session.a);
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public Object invoke(Object obj, Object obj2) {
        SeriesLabelListener labelListener = (SeriesLabelListener) this.player;
        MainActivity mainActivity = (MainActivity) this.activity;
        Series item = (Series) obj;
        String label = (String) obj2;
        String text;
        // Labels with this prefix are replaced by the item's title; others are joined with it.
        if (StringsKt.startsWith(label, "\u7b2c ", false)) {
            text = mainActivity.itemTitle(item);
        } else {
            // Blank parts are dropped before joining.
            Iterable parts = CollectionsKt.listOf(new String[]{label, mainActivity.itemTitle(item)});
            ArrayList nonBlankParts = new ArrayList<>();
            for (Object part : parts) {
                if (!StringsKt.isBlank((String) part)) {
                    nonBlankParts.add(part);
                }
            }
            text = CollectionsKt.joinToString(nonBlankParts, " \u00b7 ", "", "", -1, "...", null);
        }
        labelListener.onLabel(item, text);
        return Unit.INSTANCE;
    }
}
