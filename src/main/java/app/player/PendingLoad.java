package app.player;

import java.util.ArrayList;

import okhttp3.Call;

/**
 * One queued artwork load for a cache key, shared by every view request that wants the same
 * image at the same size. Ranked by priority (a request's decodeSize, lower first), then by
 * sequence (older first).
 */
public final class PendingLoad {
    public final BitmapCacheKey key;
    /** The loader generation it was queued in; results of an older generation are dropped. */
    public final long generation;
    /**
     * Compared first when loads are ranked: a lower value loads sooner. Not final, unlike the
     * other ranking fields.
     */
    public int priority;
    /**
     * Breaks ties between equal priorities: the smaller sequence, queued earlier, loads first.
     */
    public final long sequence;
    /** The view requests waiting for this image; guarded by the loader's lock. */
    public final ArrayList<ImageLoadRequest> requests = new ArrayList<>();
    /** The HTTP call while the image is fetched, so a cancel can stop it. */
    public volatile Call call;
    /**
     * Volatile, so a cancel set on one thread is seen by the thread running the fetch without
     * taking the loader's lock.
     */
    public volatile boolean cancelled;

    public PendingLoad(BitmapCacheKey key, long generation, int priority, long sequence) {
        this.key = key;
        this.generation = generation;
        this.priority = priority;
        this.sequence = sequence;
    }

    @Override
    public String toString() {
        return "PendingLoad(key=" + key + ", generation=" + generation + ", priority=" + priority + ", sequence=" + sequence + ", requests=" + requests.size() + ", cancelled=" + cancelled + ")";
    }
}
