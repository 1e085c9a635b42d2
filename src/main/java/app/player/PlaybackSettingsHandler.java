package app.player;

import android.widget.TextView;

import com.hongguotv.nativeapp.MainActivity;

import timer.SleepTimer;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;
import kotlin.collections.CollectionsKt;

/**
 * Playback menu callback: kind 0 sets the sleep timer, 1 picks an episode, others post the value
 * to the main handler.
 */
public final class PlaybackSettingsHandler implements Function1 {
    public final int kind;
    public final MainActivity activity;
    public final Object target;

    public PlaybackSettingsHandler(MainActivity mainActivity, Object obj, int i) {
        this.kind = i;
        this.activity = mainActivity;
        this.target = obj;
    }

    @Override
    public final Object invoke(Object obj) {
        int kind = this.kind;
        MainActivity activity = this.activity;
        Object target = this.target;
        switch (kind) {
            case 0:
                SleepTimer focusManager = activity.focusManager;
                TextView textView = (TextView) target;
                int intValue = ((Integer) obj).intValue();
                int orientation = MainActivity.DEFAULT_ORIENTATION;
                // Option 0 cancels the timer, 1 to 4 pick minutes, and 5 or above pick episode
                // counts.
                if (intValue == 0) {
                    focusManager.cancel();
                } else if (1 <= intValue && intValue < 5) {
                    // Stop after a number of minutes.
                    int minutes = ((Number) CollectionsKt.listOf(new Integer[]{15, 30, 60, 90}).get(intValue - 1)).intValue();
                    focusManager.getClass();
                    // Minutes must be 1 to 180; 30 minutes sets the deadline 1,800,000 ms after
                    // the clock's current value.
                    if (1 <= minutes && minutes < 181) {
                        focusManager.cancel();
                        focusManager.deadlineMs = minutes * 60000L + ((Number) ((LogTask) focusManager.clock).invoke()).longValue();
                    } else {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                } else {
                    // Stop after a number of episodes.
                    int episodes = ((Number) CollectionsKt.listOf(new Integer[]{1, 3, 5}).get(intValue - 5)).intValue();
                    focusManager.getClass();
                    // Episode counts must be 1 to 10, otherwise the call throws.
                    if (1 <= episodes && episodes < 11) {
                        focusManager.cancel();
                        focusManager.remainingEpisodes = episodes;
                    } else {
                        throw new IllegalArgumentException("Failed requirement.");
                    }
                }
                // The label text is updated only when the view is not tagged "playback-settings".
                if (!Intrinsics.areEqual(textView.getTag(), "playback-settings")) {
                    textView.setText("定时 " + focusManager.statusText());
                }
                activity.updatePlaybackText();
                activity.showHudTemporarily();
                break;

            case 1:
                Ref.BooleanRef showControlsAfterSeek = (Ref.BooleanRef) target;
                int episode = ((Integer) obj).intValue();
                // Choosing the episode already playing only closes the picker and does not restart
                // playback.
                if (episode == activity.currentEpisode) {
                    EpisodePicker task = activity.loadTask;
                    if (task != null) {
                        task.dialog.dismiss();
                    }
                } else {
                    showControlsAfterSeek.element = false;
                    EpisodePicker task2 = activity.loadTask;
                    if (task2 != null) {
                        task2.dialog.dismiss();
                    }
                    MainActivity.startPlayback(activity, episode, 0L, false, 14);
                }
                return Unit.INSTANCE;

            default:
                Ref.ObjectRef latest = (Ref.ObjectRef) target;
                int value = ((Integer) obj).intValue();
                activity.mainHandler.post(new PlaybackRunnable(activity, latest, value));
                break;
        }
        return Unit.INSTANCE;
    }
}
