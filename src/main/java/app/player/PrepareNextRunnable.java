/*
 * Opens the stream for an upcoming episode and offers it to the activity's next-episode slot. The
 * captured generation and key travel with the player to commit, which either keeps the player or
 * closes it. A holder shared with the open task lets the exception path close a player that was
 * opened before the failure.
 */
package app.player;

import android.util.Log;

import app.catalog.CancelScope;
import app.catalog.EpisodeStream;
import app.catalog.ContentClient;
import okhttp3.OkHttpClient;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.jvm.internal.Ref;

public final class PrepareNextRunnable implements Runnable {
    public final CancelScope scope;
    public final MainActivity activity;
    public final long generation;
    public final String key;
    public final OkHttpClient httpClient;
    public final ContentClient catalog;
    public final String episodeId;
    public final int maxHeight;

    public PrepareNextRunnable(CancelScope scope, MainActivity activity, long generation, String key, OkHttpClient httpClient, ContentClient catalog, String episodeId, int maxHeight) {
        this.scope = scope;
        this.activity = activity;
        this.generation = generation;
        this.key = key;
        this.httpClient = httpClient;
        this.catalog = catalog;
        this.episodeId = episodeId;
        this.maxHeight = maxHeight;
    }

    @Override
    public final void run() {
        CancelScope scope = this.scope;
        MainActivity activity = this.activity;
        long generation = this.generation;
        String key = this.key;
        OkHttpClient httpClient = this.httpClient;
        ContentClient catalog = this.catalog;
        String episodeId = this.episodeId;
        int maxHeight = this.maxHeight;
        // Only OpenStreamTask fills the holder, so any non-null value in it belongs to this run.
        Ref.ObjectRef holder = new Ref.ObjectRef();
        try {
            // Any exception thrown while the open task runs under the scope lands in the catch
            // below.
            EpisodeStream player = (EpisodeStream) scope.execute(new OpenStreamTask(httpClient, catalog, episodeId, maxHeight, holder));
            // When commit returns false it has already closed the opened player.
            if (activity.nextEpisodeSlot.commit(generation, key, player)) {
                Log.i("HongguoTV", "Next episode prepared near end");
                return;
            }
        } catch (Exception e) {
            // Release a player that was opened before the failure.
            EpisodeStream opened = (EpisodeStream) holder.element;
            if (opened != null) {
                opened.close();
            }
        }
    }
}
