package androidx.media3.ui;

import android.animation.ValueAnimator;
import android.view.View;

// Stand-in for Media3's PlayerControlViewLayoutManager, its overflow part: the animators that
// slide the extra buttons in and out (ClickActionHandler's default kind starts them) and the
// hide timer that every interaction restarts.
public final class PlayerControlViewLayoutManager {
    public final PlayerControlView controls;
    public final View bar;
    public final ValueAnimator showAnimator;
    public final ValueAnimator hideAnimator;

    public PlayerControlViewLayoutManager(PlayerControlView controls, View bar) {
        this.controls = controls;
        this.bar = bar;
        this.showAnimator = ValueAnimator.ofFloat(0f, 1f);
        showAnimator.addUpdateListener(animation -> apply((Float) animation.getAnimatedValue()));
        this.hideAnimator = ValueAnimator.ofFloat(1f, 0f);
        hideAnimator.addUpdateListener(animation -> apply((Float) animation.getAnimatedValue()));
    }

    private void apply(float fraction) {
        bar.setAlpha(fraction);
        bar.setVisibility(fraction > 0f ? View.VISIBLE : View.INVISIBLE);
    }

    /** resetHideCallbacks: stops running animations and restarts the controls' hide timer. */
    public void reset() {
        showAnimator.cancel();
        hideAnimator.cancel();
        controls.restartHideTimer();
    }
}
