package gesture;

import android.opengl.Matrix;
import android.view.View;

// Stand-in for Media3's spherical SceneRenderer, its rotation state: the touch pitch and its
// matrix, the yaw matrix, the device roll, and the view the scene is shown in. Readers lock the
// scene so they see pitch and yaw of the same drag.
public final class PlaybackScene {
    public final View view;
    public final float[] pitchMatrix = new float[16];
    public final float[] yawMatrix = new float[16];
    public float pitch;
    public float roll;

    public PlaybackScene(View view) {
        this.view = view;
        Matrix.setIdentityM(pitchMatrix, 0);
        Matrix.setIdentityM(yawMatrix, 0);
    }
}
