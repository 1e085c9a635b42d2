package gesture;

// Stand-in for Media3's spherical view OrientationListener.Listener: told the device orientation
// matrix and the angle around the view axis.
public interface GestureTarget {
    void setYaw(float[] matrix, float angle);
}
