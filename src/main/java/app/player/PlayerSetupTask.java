package app.player;

import android.net.Uri;

import com.hongguotv.nativeapp.MainActivity;

import app.catalog.Detail;
import app.catalog.Player;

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
    public final int windowIndex;
    public final Ref.BooleanRef eventListener;
    public final Player remote;
    public final boolean autoPlay;
    public final long duration;
    public final Detail options;
    public final Ref.BooleanRef loadCallback;

    public PlayerSetupTask(MainActivity mainActivity, String episodeId, long startPosition, int windowIndex, Ref.BooleanRef eventListener, Player player, boolean autoPlay, long duration, Detail detail, Ref.BooleanRef loadCallback) {
        this.activity = mainActivity;
        this.episodeId = episodeId;
        this.startPosition = startPosition;
        this.windowIndex = windowIndex;
        this.eventListener = eventListener;
        this.remote = player;
        this.autoPlay = autoPlay;
        this.duration = duration;
        this.options = detail;
        this.loadCallback = loadCallback;
    }

    @Override
    public final Object invoke(Object obj) {
        Player player = (Player) obj;
        Intrinsics.checkNotNullParameter(player, "remote");
        MainActivity mainActivity = this.activity;
        // Keep the remote on the activity before anything else, so later steps and other handlers
        // see the one that delivered this call.
        mainActivity.databaseHandle = player;
        mainActivity.lastError = player.status.lastError;
        w.B_2 exoPlayer = mainActivity.player;
        // The player is built only on the first call. Later calls reuse it, but still get the
        // speed, listener and episode applied below.
        if (exoPlayer == null) {
            w.k_2.a(1000, 0, "bufferForPlaybackMs", "0");
            w.k_2.a(2000, 0, "bufferForPlaybackAfterRebufferMs", "0");
            w.k_2.a(15000, 1000, "minBufferMs", "bufferForPlaybackMs");
            w.k_2.a(15000, 2000, "minBufferMs", "bufferForPlaybackAfterRebufferMs");
            w.k_2.a(30000, 15000, "maxBufferMs", "minBufferMs");
            w.k_2 loadControl = new w.k_2(new G.e_2(), 15000, 30000, 12582912);
            w.l_2 renderersFactory = new w.l_2(mainActivity);
            renderersFactory.c = true;
            w.o_2 builder = new w.o_2(mainActivity, renderersFactory);
            // The builder's flag v must still be false when it is configured, and it is set to
            // true right before building. A second build from the same builder would fail this
            // check.
            s.a_2.i(!builder.v);
            builder.f = new B.A_2(10, loadControl);
            s.a_2.i(!builder.v);
            builder.v = true;
            exoPlayer = new w.B_2(builder);
            mainActivity.player = exoPlayer;
            u0.E_2 playerView = mainActivity.playerView;
            if (playerView != null) {
                playerView.setPlayer(exoPlayer);
            }
            p.c_2 audioAttributes = new p.c_2(3);
            exoPlayer.a0();
            if (!exoPlayer.g0) {
                // Audio attributes are only reassigned and announced to listeners when they differ
                // from the current ones. The handler message is sent either way.
                boolean unchanged = Objects.equals(exoPlayer.a0, audioAttributes);
                s.m_2 listeners = exoPlayer.m;
                if (!unchanged) {
                    exoPlayer.a0 = audioAttributes;
                    exoPlayer.P(1, 3, audioAttributes);
                    listeners.c(20, new B.A_2(13, audioAttributes));
                }
                p.c_2 currentAttributes = exoPlayer.a0;
                s.v_2 handler = exoPlayer.l.k;
                handler.getClass();
                s.u_2 message = s.v_2.b();
                message.a = handler.a.obtainMessage(31, 1, 0, currentAttributes);
                message.b();
                listeners.b();
            }
            exoPlayer.a0();
            if (!exoPlayer.g0) {
                exoPlayer.A.b(true);
            }
        }
        // The library must already be set. Without it the code throws, and no speed, listener or
        // media are applied.
        Library library = mainActivity.library;
        if (library == null) {
            Intrinsics.throwUninitializedPropertyAccessException("library");
            throw null;
        }
        float speed = library.getPlaybackSpeed();
        p.G_2 parameters = exoPlayer.C();
        // Only the speed is replaced. The second value is kept from the player's current
        // parameters.
        exoPlayer.R(new p.G_2(speed, parameters.b));
        PlaybackListener playbackListener = new PlaybackListener(mainActivity, exoPlayer, this.windowIndex, this.episodeId, this.eventListener, this.remote, this.autoPlay, this.duration, this.options, this.loadCallback);
        // The activity keeps the listener it just registered, so a later call on the same player
        // removes that one first and only the current episode's listener stays registered.
        if (mainActivity.playbackListener != null) exoPlayer.removeListener(mainActivity.playbackListener);
        mainActivity.playbackListener = playbackListener;
        exoPlayer.m.a(playbackListener);
        B.A_2 dataSourceFactory = new B.A_2(3, player);
        K.l_2 extractors = new K.l_2();
        B.A_2 extractorsFactory = new B.A_2(1, extractors);
        // State 4 is used below when the timeline is empty or the start window is past the window
        // count. Otherwise the state becomes 2.
        int playbackState = 4;
        B.H_2 loadErrorPolicy = new B.H_2(4, false);
        p.Y_2 clipping = new p.Y_2();
        ListIterator emptyValues = Collections.emptyListIterator();
        List emptyStreamKeys = Collections.emptyList();
        List emptyList = Collections.EMPTY_LIST;
        p.v_2 requestMetadata = p.v_2.a;
        String mediaId = this.episodeId;
        // The episode id is appended as is, so the URI is valid only if the id needs no escaping.
        String uriString = "exampletv://episode/".concat(mediaId);
        Uri uri;
        if (uriString == null) {
            uri = null;
        } else {
            uri = Uri.parse(uriString);
        }
        p.u_2 localConfiguration;
        if (uri != null) {
            localConfiguration = new p.u_2(uri, "video/mp4", emptyStreamKeys);
        } else {
            localConfiguration = null;
        }
        p.x_2 mediaItem = new p.x_2(mediaId, new p.s_2(clipping), localConfiguration, new p.t_2(), p.A_2.B, requestMetadata);
        D.H_2 mediaSource = new D.H_2(mediaItem, dataSourceFactory, extractorsFactory, loadErrorPolicy);
        exoPlayer.a0();
        List mediaSources = Collections.singletonList(mediaSource);
        exoPlayer.a0();
        exoPlayer.a0();
        exoPlayer.z(exoPlayer.j0);
        exoPlayer.v();
        // The counter is raised before the playlist is rebuilt.
        exoPlayer.H++;
        ArrayList holders = exoPlayer.p_3;
        // Every existing entry is removed first, so the player holds only this episode.
        if (!holders.isEmpty()) {
            exoPlayer.N(holders.size());
        }
        ArrayList newHolders = new ArrayList();
        int index = 0;
        while (index < mediaSources.size()) {
            w.X_2 holder = new w.X_2((D.a_2) mediaSources.get(index), exoPlayer.q);
            newHolders.add(holder);
            // New holders are inserted at their list index, which keeps the sources in their
            // original order at the front.
            holders.add(index, new w.A_2(holder.b, holder.a));
            index++;
        }
        exoPlayer.O = exoPlayer.O.a(newHolders.size());
        w.e0_2 timeline = new w.e0_2(exoPlayer.p_3, exoPlayer.O);
        boolean timelineEmpty = timeline.p();
        int windowCount = timeline.d;
        // This throws only when a non-empty timeline reports a negative window count.
        if (!timelineEmpty && -1 >= windowCount) {
            throw new A1.y_2();
        }
        int startWindow = timeline.a(exoPlayer.G);
        w.Z_2 playbackInfo = exoPlayer.I(exoPlayer.j0, timeline, exoPlayer.J(timeline, startWindow, -9223372036854775807L));
        int state = playbackInfo.e;
        // The state changes only when a start window exists and the state is not 1. For example,
        // window 0 of an empty timeline gives 4, and window 0 of one window gives 2.
        if (startWindow != -1) {
            if (state != 1) {
                state = (timeline.p() || startWindow >= windowCount) ? playbackState : 2;
            }
        }
        w.Z_2 newPlaybackInfo = w.B_2.H(playbackInfo, state);
        exoPlayer.l.k.a(17, new w.F_2(newHolders, exoPlayer.O, startWindow, s.x_2.E(-9223372036854775807L))).b();
        exoPlayer.Y(newPlaybackInfo, 0, (exoPlayer.j0.b.a.equals(newPlaybackInfo.b.a) || exoPlayer.j0.a.p()) ? false : true, 4, exoPlayer.w(newPlaybackInfo), -1, false);
        long position = this.startPosition;
        // A negative start position is clamped to 0. For example, -500 starts at 0 and 12000
        // starts at 12000.
        exoPlayer.j(5, position < 0 ? 0L : position);
        exoPlayer.L();
        // Playback starts only when all four activity conditions hold, which includes having no
        // pending load task. Otherwise the episode loads paused.
        boolean playWhenReady = mainActivity.favoritesEnabled && mainActivity.dirty && !mainActivity.isPaused && mainActivity.loadTask == null;
        exoPlayer.a0();
        exoPlayer.X(1, playWhenReady);
        return Unit.INSTANCE;
    }
}
