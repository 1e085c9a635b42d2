/*
 * Runs a deferred focus request for the player screen. It does nothing unless the shared alive
 * flag is still set, the activity is started, focusRequestId still equals the id captured at
 * creation and the current category is "player". Any change to focusRequestId after the task is
 * created therefore turns it into a no-op. When it proceeds, it resumes playback if the player is
 * ready, not ended and not paused, focuses the view if it is attached, and then expands or
 * collapses the player.
 */
package app.player;

import androidx.media3.exoplayer.ExoPlayerImpl;

import android.view.View;

import com.hongguotv.nativeapp.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

/** Restores focus to the player view if the request is still the current one. */
public final class PlayerFocusTask implements Function0 {
    public final MainActivity activity;
    public final View focusView;
    public final boolean expand;
    public final int expectedId;
    public final Ref.BooleanRef alive;

    public PlayerFocusTask(MainActivity mainActivity, Ref.BooleanRef alive, int expectedId, View focusView, boolean expand) {
        this.activity = mainActivity;
        this.alive = alive;
        this.expectedId = expectedId;
        this.focusView = focusView;
        this.expand = expand;
    }

    @Override
    public final Object invoke() {
        MainActivity mainActivity = this.activity;
        // Cleared first, so the pending slot is emptied even when the checks below stop the run.
        mainActivity.pendingFocusTask = null;
        if (!this.alive.element || !mainActivity.started || mainActivity.focusRequestId != this.expectedId || !Intrinsics.areEqual(mainActivity.currentCategory, "player")) {
            return Unit.INSTANCE;
        }
        if (mainActivity.playerReady && !mainActivity.playbackEnded && !mainActivity.isPaused) {
            ExoPlayerImpl player = mainActivity.player;
            if (player != null) {
                player.verifyApplicationThread();
                player.updatePlayWhenReady(1, true);
            }
        }
        View view = this.focusView;
        if (view.isAttachedToWindow()) {
            view.requestFocus();
        }
        if (this.expand) {
            mainActivity.expandPlayer();
        } else {
            mainActivity.collapsePlayer();
        }
        return Unit.INSTANCE;
    }
}
