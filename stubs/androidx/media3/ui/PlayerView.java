package androidx.media3.ui;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.widget.FrameLayout;

import androidx.media3.common.Player;
import androidx.media3.exoplayer.ComponentListener;
import androidx.media3.exoplayer.ExoPlayerImpl;

import app.player.ClickActionHandler;
import app.player2.MessageTask;
import gesture.SurfaceHolderState;
import widget.ViewInvalidateTask;

// Stand-in for Media3's PlayerView: shows a player and lays its (never rendered) video out by
// resize mode (0 fit, 1 fixed width, 2 fixed height, 3 fill, 4 zoom). With a player it gives the
// player an output surface; when the view leaves its window the surface is released (MessageTask
// kind 5). A click toggles the controls (ClickActionHandler kind 1).
public class PlayerView extends FrameLayout {
    public final FrameLayout contentFrame;
    public final PlayerControlView controls;
    private final SurfaceHolderState surfaceState = new SurfaceHolderState();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Player player;
    private int resizeMode;

    public PlayerView(Context context) {
        super(context);
        setBackgroundColor(0xFF000000);
        contentFrame = new FrameLayout(context);
        addView(contentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        controls = new PlayerControlView(context);
        addView(controls, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnClickListener(new ClickActionHandler(1, controls));
        setFocusable(false);
    }

    /**
     * Unlike Media3, which requires the main thread and a player whose application looper is the
     * main looper, this stub checks neither.
     */
    public void setPlayer(Player newPlayer) {
        if (player == newPlayer) {
            return;
        }
        if (player instanceof ExoPlayerImpl) {
            ExoPlayerImpl old = (ExoPlayerImpl) player;
            for (ComponentListener listener : surfaceState.listeners) {
                if (listener.player == old) {
                    surfaceState.listeners.remove(listener);
                }
            }
            old.setVideoOutput(null);
        }
        player = newPlayer;
        controls.setPlayer(newPlayer);
        if (newPlayer instanceof ExoPlayerImpl) {
            ExoPlayerImpl impl = (ExoPlayerImpl) newPlayer;
            Surface surface = ensureSurface();
            if (surface != null) {
                impl.setVideoOutput(surface);
            }
            surfaceState.listeners.add(new ComponentListener(impl));
        }
    }

    private Surface ensureSurface() {
        if (surfaceState.surface == null) {
            try {
                SurfaceTexture texture = new SurfaceTexture(0);
                surfaceState.surfaceTexture = texture;
                surfaceState.surface = new Surface(texture);
            } catch (RuntimeException | LinkageError e) {
                // No graphics stack to make a surface with; the video is not rendered anyway.
                surfaceState.surfaceTexture = null;
                surfaceState.surface = null;
            }
        }
        return surfaceState.surface;
    }

    public int getResizeMode() {
        return resizeMode;
    }

    public void setResizeMode(int mode) {
        if (mode < 0 || mode > 4) {
            throw new IllegalArgumentException("resize mode " + mode);
        }
        if (resizeMode == mode) {
            return;
        }
        resizeMode = mode;
        mainHandler.post(new MessageTask(12, new ViewInvalidateTask(contentFrame)));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (surfaceState.surface != null || surfaceState.surfaceTexture != null) {
            mainHandler.post(new MessageTask(5, surfaceState));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (player instanceof ExoPlayerImpl && surfaceState.surface == null) {
            ((ExoPlayerImpl) player).setVideoOutput(ensureSurface());
        }
    }
}
