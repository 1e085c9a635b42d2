/*
 * Starts series playback from a saved state when invoked. A restart begins at the first episode at
 * position 0; otherwise the saved episode and position are used, moving on one episode if the
 * record is finished.
 */
package app.player;

import app.catalog.Detail;
import app.catalog.WatchRecord;
import kotlin.collections.CollectionsKt;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ResumePlaybackTask implements Function0 {
    public final MainActivity activity;
    public final boolean restart;
    public final WatchRecord record;
    public final int episodeIndex;
    public final Detail detail;
    public final long position;

    public ResumePlaybackTask(MainActivity mainActivity, boolean restart, WatchRecord watchRecord, int episodeIndex, Detail detail, long position) {
        this.activity = mainActivity;
        this.restart = restart;
        this.record = watchRecord;
        this.episodeIndex = episodeIndex;
        this.detail = detail;
        this.position = position;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        int index;
        boolean restart = this.restart;
        if (restart) {
            index = 0;
        } else {
            WatchRecord watchRecord = this.record;
            index = this.episodeIndex;
            // A finished episode continues with the next one, capped at the last episode.
            if (watchRecord != null && watchRecord.finished) {
                int next = index + 1;
                int lastIndex = CollectionsKt.getLastIndex(this.detail.episodes);
                // Example with 10 episodes: finishing index 4 gives index 5, while finishing index
                // 9 stays at 9 because lastIndex is 9. The saved position is passed in both cases.
                index = next <= lastIndex ? next : lastIndex;
            }
        }
        MainActivity.startPlayback(this.activity, index, restart ? 0L : this.position, false, 12);
        return Unit.INSTANCE;
    }
}
