/*
 * Choice callbacks for playback menus, with kind choosing the handler. Kind 0 sets the sleep timer
 * from a menu option and refreshes the timer label and HUD. Kind 1 switches to a picked episode.
 * Any other kind posts a PlaybackRunnable to the main handler with the chosen value.
 */
package app.player;

import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import timer.SleepTimer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;

public final class PlaybackSettingsHandler implements Function1 {
    /**
     * Selects the handler: 0 sleep timer, 1 episode picker, anything else posts a
     * PlaybackRunnable. target is cast to match.
     */
    public final int kind;
    public final MainActivity activity;
    public final Object target;

    public PlaybackSettingsHandler(MainActivity activity, Object target, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.target = target;
    }

    @Override
    public final Object invoke(Object choice) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        Object target = this.target;
        switch (kind) {
            case 0:
                SleepTimer sleepTimer = activity.sleepTimer;
                TextView label = (TextView) target;
                int option = ((Integer) choice).intValue();
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                // Option 0 cancels the timer. Options 1 to 4 pick a time limit, and options 5 to 7
                // pick an episode count.
                if (option == 0) {
                    sleepTimer.cancel();
                } else if (1 <= option && option < 5) {
                    // Stop after a number of minutes.
                    int minutes = ((Number) CollectionsKt.listOf(new Integer[]{15, 30, 60, 90}).get(option - 1)).intValue();
                    sleepTimer.getClass();
                    if (1 <= minutes && minutes < 181) {
                        sleepTimer.cancel();
                        // Option 2 picks 30 minutes, so the deadline is 30 * 60000 = 1800000 ms
                        // after the timer clock's current value. Calling cancel first clears any
                        // earlier setting.
                        sleepTimer.deadlineMs = minutes * 60000L + ((Number) ((LogTask) sleepTimer.clock).invoke()).longValue();
                    } else {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } else {
                    // Stop after a number of episodes.
                    int episodes = ((Number) CollectionsKt.listOf(new Integer[]{1, 3, 5}).get(option - 5)).intValue();
                    sleepTimer.getClass();
                    if (1 <= episodes && episodes < 11) {
                        sleepTimer.cancel();
                        sleepTimer.remainingEpisodes = episodes;
                    } else {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                // The label text is updated except when its tag is "playback-settings".
                if (!Intrinsics.areEqual(label.getTag(), "playback-settings")) {
                    label.setText("定时 " + sleepTimer.statusText());
                }
                activity.updatePlaybackText();
                activity.showHudTemporarily();
                break;

            case 1:
                Ref.BooleanRef showControlsAfterSeek = (Ref.BooleanRef) target;
                int episode = ((Integer) choice).intValue();
                // Picking the episode that is already playing only closes the picker.
                if (episode == activity.currentEpisode) {
                    EpisodePicker picker = activity.episodePicker;
                    if (picker != null) {
                        picker.dialog.dismiss();
                    }
                } else {
                    // Clearing the shared flag tells the caller not to show controls after the
                    // switch.
                    showControlsAfterSeek.element = false;
                    EpisodePicker picker = activity.episodePicker;
                    if (picker != null) {
                        picker.dialog.dismiss();
                    }
                    // The new episode starts from position 0.
                    MainActivity.startPlayback(activity, episode, 0L, false, 14);
                }
                return Unit.INSTANCE;

            default:
                Ref.ObjectRef latest = (Ref.ObjectRef) target;
                int value = ((Integer) choice).intValue();
                // The value is handled later on the main thread, through the shared ObjectRef
                // passed alongside it.
                activity.mainHandler.post(new PlaybackRunnable(activity, latest, value));
                break;
        }
        return Unit.INSTANCE;
    }
}
