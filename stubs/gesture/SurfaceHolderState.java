package gesture;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import engine.VideoSurfaceListener;

import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the output-surface state of Media3's spherical surface view: the surface and the
// texture behind it, and the players' listeners told when it goes away (MessageTask kind 5
// releases it).
public final class SurfaceHolderState {
    public final CopyOnWriteArrayList<VideoSurfaceListener> listeners = new CopyOnWriteArrayList<>();
    public Surface surface;
    public SurfaceTexture surfaceTexture;
}
