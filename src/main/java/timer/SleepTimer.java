package timer;

import app.player.LogTask;
import kotlin.jvm.functions.Function0;

/**
 * The player's sleep timer: off, a deadline some minutes ahead on the clock (LogTask 2, elapsed
 * realtime, so a wall-clock change does not move it), or a number of episodes still to finish
 * (1 = this episode). PlaybackListener checks it when an episode ends and then applies it.
 */
public final class SleepTimer {
    /** Returns the current time in ms as a Number. */
    public final Function0 clock;
    /** When playback should stop, on clock; null when no minute timer is set. */
    public Long deadlineMs;
    /** Episodes still to finish before stopping; 0 when no episode timer is set. */
    public int remainingEpisodes;

    public SleepTimer() {
        this(new LogTask(2));
    }

    public SleepTimer(Function0 clock) {
        this.clock = clock;
    }

    public final void cancel() {
        deadlineMs = null;
        remainingEpisodes = 0;
    }

    public final boolean isActive() {
        return deadlineMs != null || remainingEpisodes > 0;
    }

    /** The menu's status text, e.g. "关闭", "剩余 30 分钟", "本集播完后", "再播 3 集后". */
    public final String statusText() {
        Long deadline = deadlineMs;
        if (deadline != null) {
            long left = deadline - ((Number) clock.invoke()).longValue();
            if (left <= 0L) {
                return "本集播完后";
            }
            // Rounded up, so the last minute still reads "剩余 1 分钟".
            return "剩余 " + ((left + 59_999L) / 60_000L) + " 分钟";
        }
        if (remainingEpisodes == 1) {
            return "本集播完后";
        }
        if (remainingEpisodes > 1) {
            return "再播 " + remainingEpisodes + " 集后";
        }
        return "关闭";
    }
}
