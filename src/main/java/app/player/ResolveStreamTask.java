/*
 * Deferred playback steps built by one of two constructors, each of which fixes kind. The first
 * and second fields hold a watch record and a detail for kind 0, or a stream and an episode id for
 * kind 1. invoke casts them back by kind, so a task must come from these constructors.
 */
package app.player;

import kotlin.jvm.internal.Intrinsics;
import app.catalog.Detail;
import app.catalog.EpisodeStream;
import app.catalog.ContentClient;
import app.catalog.WatchRecord;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.Unit;

import java.util.ArrayList;
import kotlin.jvm.functions.Function0;

/**
 * Kind 0 plays an episode and resumes from a matching watch record. Kind 1 returns the given
 * player, or builds and starts one for the episode id, with index as the height cap.
 */
public final class ResolveStreamTask implements Function0 {
    public final int kind;
    public final Object first;
    public final MainActivity activity;
    public final Object second;
    public final int index;

    /**
     * Builds a kind 1 task. first may be null, in which case invoke creates the stream.
     */
    public ResolveStreamTask(EpisodeStream first, MainActivity activity, String second, int index) {
        kind = 1;
        this.first = first;
        this.activity = activity;
        this.second = second;
        this.index = index;
    }

    /**
     * Builds a kind 0 task for the episode at index in second's episode list. first may be null
     * when there is no watch record.
     */
    public ResolveStreamTask(MainActivity activity, int index, WatchRecord first, Detail second) {
        kind = 0;
        this.activity = activity;
        this.index = index;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke() {
        int kind = this.kind;
        Object second = this.second;
        Object first = this.first;
        switch (kind) {
            case 0:
                {
                    WatchRecord record = (WatchRecord) first;
                    Detail detail = (Detail) second;
                    int defaultOrientation = MainActivity.DEFAULT_ORIENTATION;
                    // record.finished and record.position are read only after the ids compare
                    // equal; otherwise playback starts at 0.
                    String recordEpisodeId = record != null ? record.episodeId : null;
                    ArrayList episodes = detail.episodes;
                    int position = index;
                    // Resume only an unfinished record of this same episode.
                    long startPosition = Intrinsics.areEqual(recordEpisodeId, episodes.get(position)) && !record.finished ? record.position : 0L;
                    MainActivity.startPlayback(activity, position, startPosition, false, 12);
                    return Unit.INSTANCE;
                }
            default:
                {
                    EpisodeStream player = (EpisodeStream) first;
                    String episodeId = (String) second;
                    if (player == null) {
                        ContentClient catalog;
                        // The stream is built from the activity catalog's client and its config
                        // for index and episodeId, and prepared before it is returned. A stream
                        // passed in is returned unchanged.
                        player = new EpisodeStream((catalog = activity.catalog).client, catalog.configFor(index, episodeId));
                        player.prepare();
                    } else {
                        int defaultOrientation = MainActivity.DEFAULT_ORIENTATION;
                    }
                    return player;
                }
        }
    }
}
