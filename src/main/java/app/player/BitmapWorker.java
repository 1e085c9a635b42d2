/*
 * Runs one of two background jobs for an ArtworkLoader, chosen by kind. Kind 0 is a worker loop.
 * It takes PendingLoad entries from the loader's queue under its lock, then looks up or decodes a
 * bitmap outside the lock. It then takes the lock again to update the key map and memory cache,
 * and hands the collected targets to the main handler. Any other kind cancels the loader's HTTP
 * calls, evicts its connection pool and shuts down the dispatcher's executor.
 */
package app.player;

import android.graphics.Bitmap;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import kotlin.collections.CollectionsKt;
import okhttp3.OkHttpClient;

public final class BitmapWorker implements Runnable {

    public BitmapWorker(ArtworkLoader artworkLoader, int kind) {
        this.kind = kind;
        this.owner = artworkLoader;
    }

    public final ArtworkLoader owner;
    public final int kind;

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                ArtworkLoader loader = this.owner;
                // The loop ends in three cases: it sees paused, the queue yields no load, or the
                // wait is interrupted.
                while (true) {
                    if (loader.paused) {
                        return;
                    }
                    try {
                        PendingLoad load;
                        Bitmap bitmap;
                        synchronized (loader.lock) {
                            // Waiting inside a loop guards against spurious wakeups. A thread
                            // blocked here wakes only on a notify on lock or on an interrupt, and
                            // goes on only once a load is queued or the loader is paused.
                            while (loader.pendingQueue.isEmpty() && !loader.paused) {
                                loader.lock.wait();
                            }
                            // While paused, null is taken even if loads are still queued, and that
                            // null ends the loop below.
                            load = loader.paused ? null : (PendingLoad) loader.pendingQueue.poll();
                        }

                        if (load == null) {
                            break;
                        }

                        try {
                            bitmap = null;
                            try {
                                if (!load.cancelled) {
                                    Bitmap cached = (Bitmap) loader.memoryCache.get(load.key);
                                    // The memory cache is checked first, so a duplicate load
                                    // for a key that is already decoded skips decoding.
                                    bitmap = cached != null ? cached : loader.decodeBitmap(load);
                                }
                            } catch (Exception ignored) {
                                // Decode failures are ignored; the targets then get a null bitmap.
                            }
                        } catch (OutOfMemoryError e) {
                            // An OutOfMemoryError while decoding clears the whole memory cache,
                            // and this load then completes with a null bitmap.
                            loader.memoryCache.evictAll();
                            bitmap = null;
                        }

                        final List targets;
                        synchronized (loader.lock) {
                            // The key mapping is removed only if it still points at this load.
                            // A newer load for the same key keeps its entry.
                            if (loader.requestsByKey.get(load.key) == load) {
                                loader.requestsByKey.remove(load.key);
                            }
                            if (!load.cancelled && !loader.paused && bitmap != null) {
                                loader.memoryCache.put(load.key, bitmap);
                            }
                            // toList copies the targets, so clearing load.requests afterwards does
                            // not empty the list handed to the main thread.
                            targets = CollectionsKt.toList(load.requests);
                            load.requests.clear();
                        }

                        // Cancelled loads, or loads finishing while paused, deliver nothing.
                        if (!load.cancelled && !loader.paused) {
                            // The DeferredUiTask of kind 0 runs on the main thread with the
                            // snapshot and the bitmap, which may still be null after a failed
                            // decode.
                            loader.mainHandler.post(new DeferredUiTask(load, loader, targets, bitmap, 0));
                        }
                    } catch (InterruptedException ignored) {
                        // An interrupt while waiting ends the worker without draining the queue.
                        return;
                    }
                }

                return;
            }
            default: {
                ArtworkLoader loader = this.owner;
                // In-flight calls are cancelled first, then pooled connections are closed, and
                // last the executor is shut down so it accepts no new tasks.
                loader.httpClient.dispatcher().cancelAll();
                OkHttpClient httpClient = loader.httpClient;
                httpClient.connectionPool().evictAll();
                ((ThreadPoolExecutor) httpClient.dispatcher().executorService()).shutdown();
                return;
            }
        }

    }

}
