/*
 * Turns finger drags into a camera orientation for a PlaybackScene. Each scroll step converts the
 * movement since the last event into degrees, rotates it by the current heading, accumulates yaw
 * and a clamped pitch, and writes the rotation matrices into the scene under its lock. A single
 * tap is passed on as a click on the scene's view.
 */
package gesture;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public final class RotationGestureListener extends GestureDetector.SimpleOnGestureListener
    implements View.OnTouchListener, GestureTarget {

  public final PlaybackScene scene;
  public final GestureDetector detector;
  /**
   * Pixels of drag per degree of rotation.
   */
  public final float sensitivity = 25.0f;
  public final PointF rotation = new PointF();
  public final PointF startPoint = new PointF();
  /**
   * Starts at pi. It is volatile, so a value stored by setYaw on any thread is seen by the next
   * onScroll.
   */
  public volatile float heading = (float) Math.PI;

  public RotationGestureListener(Context context, PlaybackScene scene) {
    this.scene = scene;
    detector = new GestureDetector(context, this);
  }

  @Override public void setYaw(float[] matrix, float angle) {
    heading = -angle;
  }

  @Override public boolean onTouch(View view, MotionEvent event) {
    return detector.onTouchEvent(event);
  }

  @Override public boolean onDown(MotionEvent event) {
    startPoint.set(event.getX(), event.getY());
    // Returning true keeps the detector delivering the rest of the gesture.
    return true;
  }

  @Override public boolean onScroll(MotionEvent ignoredStart, MotionEvent event, float ignoredX, float ignoredY) {
    float horizontal = (event.getX() - startPoint.x) / sensitivity;
    float vertical = (event.getY() - startPoint.y) / sensitivity;
    // The start point moves to each new event, so every step uses only the movement since the
    // previous one, and the detector's own distance arguments go unused.
    startPoint.set(event.getX(), event.getY());
    double angle = heading;
    float cosHeading = (float) Math.cos(angle);
    float sinHeading = (float) Math.sin(angle);
    // With the starting heading of pi, a 25-pixel drag to the right gives horizontal 1, which adds
    // about 1 degree to yaw.
    rotation.x -= cosHeading * horizontal - sinHeading * vertical;
    // The vertical rotation is limited to +/-45 degrees.
    rotation.y = Math.max(-45f, Math.min(45f, cosHeading * vertical + sinHeading * horizontal + rotation.y));
    // The pitch and both matrices are written under the scene's lock, so any code that holds the
    // same lock sees them updated together.
    synchronized (scene) {
      float pitch = scene.pitch = rotation.y;
      Matrix.setRotateM(scene.pitchMatrix, 0, -pitch, (float) Math.cos(scene.roll), (float) Math.sin(scene.roll), 0.0F);
      Matrix.setRotateM(scene.yawMatrix, 0, -rotation.x, 0.0F, 1.0F, 0.0F);
    }
    return true;
  }

  @Override public boolean onSingleTapUp(MotionEvent event) {
    return scene.view.performClick();
  }
}
