package gesture;

import android.graphics.SurfaceTexture;
import android.view.Surface;

import androidx.media3.exoplayer.ComponentListener;

import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for the output-surface state of Media3's spherical surface view: the surface and the
// texture behind it, and the players' listeners told when it goes away (MessageTask kind 5
// releases it).
public final class SurfaceHolderState {
    public final CopyOnWriteArrayList<ComponentListener> listeners = new CopyOnWriteArrayList<>();
    public Surface surface;
    public SurfaceTexture surfaceTexture;
}
