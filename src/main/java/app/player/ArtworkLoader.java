/*
 * Loads remote images into image views using a memory cache, a disk cache and a bounded priority
 * queue of pending loads. enqueue sizes each request to its view and shows a memory hit at once;
 * otherwise, under lock, it joins an existing load for the same key or queues a new one and wakes
 * waiting threads. decodeBitmap then reads the disk cache or downloads, and decodes a downsampled
 * bitmap. detachTarget, release and clear undo this work, cancelling any load left with no
 * requests. generation separates requests made before and after a clear.
 */
package app.player;

import android.app.ActivityManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import app.catalog.SortComparator;
import app.catalog.TvTools;
import base.DiskCache;
import kotlin.collections.CollectionsKt;
import com.hongguotv.nativeapp.MainActivity;
import kotlin.io.CloseableKt;
import kotlin.io.FilesKt;
import kotlin.jvm.internal.Intrinsics;
import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.PriorityQueue;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public final class ArtworkLoader {
    public final OkHttpClient httpClient;
    public final Handler mainHandler;
    /**
     * Memory cache budget in bytes: 4 MiB (4194304) on a low-RAM device, 8 MiB (8388608)
     * otherwise.
     */
    public final int memoryCacheBytes;
    /**
     * When set, enqueue drops requests without queuing them. It is volatile so a write from any
     * thread is seen by the next call.
     */
    public volatile boolean paused;
    public final boolean lowRamDevice;
    public final BitmapLruCache memoryCache;
    public final DiskCache diskCache;
    public final ExecutorService executor;
    /**
     * Monitor guarding pendingQueue, requestsByKey and PendingLoad bookkeeping; enqueue and clear
     * notify it after changing the queue.
     */
    public final Object lock = new Object();
    /**
     * Waiting loads, ordered by TieBreakComparator over the shared sort comparator, with sequence
     * as the tie-break.
     */
    public final PriorityQueue<PendingLoad> pendingQueue = new PriorityQueue<>(new TieBreakComparator(new SortComparator(7)));
    /**
     * Maps each cache key to its live PendingLoad, so requests for the same URL and size share one
     * download.
     */
    public final LinkedHashMap requestsByKey = new LinkedHashMap<>();
    /**
     * Latest request per view. Weak keys let a dropped view leave the map, and enqueue ignores a
     * request that is no longer the one recorded for its view.
     */
    public final WeakHashMap viewRequests = new WeakHashMap();
    /**
     * Incremented by clear. A request or load from before the increment no longer matches and is
     * skipped.
     */
    public long generation = 0;
    /**
     * Counter given to new loads, so each later load gets a larger sequence number.
     */
    public long sequence = 0;

    public ArtworkLoader(MainActivity activity) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        this.mainHandler = mainHandler;
        ActivityManager activityManager = activity.getApplicationContext().getSystemService(ActivityManager.class);
        this.lowRamDevice = activityManager != null && activityManager.isLowRamDevice();
        this.memoryCacheBytes = (this.lowRamDevice ? 4 : 8) * 1048576;
        this.memoryCache = new BitmapLruCache(this.memoryCacheBytes);
        File cacheDir = new File(activity.getApplicationContext().getCacheDir(), "artwork-v1");
        this.diskCache = new DiskCache(cacheDir);
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(5L, TimeUnit.SECONDS);
        builder.readTimeout(8L, TimeUnit.SECONDS);
        builder.callTimeout(12L, TimeUnit.SECONDS);
        this.httpClient = new OkHttpClient(builder);
        // One worker thread on a low-RAM device and two otherwise; the loop below submits one
        // BitmapWorker per thread, so the pool runs as many workers as it has threads.
        this.executor = Executors.newFixedThreadPool(this.lowRamDevice ? 1 : 2, new NamedThreadFactory(0));
        int threadCount = this.lowRamDevice ? 1 : 2;
        for (int i = 0; i < threadCount; i++) {
            executor.execute(new BitmapWorker(this, 0));
        }
    }
    /**
     * Resolves a request against its view. It computes the cache key from the view's content size
     * and shows a memory-cache hit directly; otherwise it merges the request into an existing load
     * or queues a new one. A new load may push out the last-ranked waiting load, whose call is
     * cancelled after the lock is released.
     */
    public final void enqueue(ImageLoadRequest request) {
        ImageView view = (ImageView) request.viewRef.get();
        if (view == null || paused || request.generation != this.generation || viewRequests.get(view) != request) return;

        // Padding is subtracted so the key matches the drawn area. A view not yet laid out gives
        // zero here and is left for a later call.
        int width = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int height = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (width <= 0 || height <= 0) return;

        // Target size is capped at 1024 px on the longer side.
        int dimension = Math.max(width, height);
        double scale = Math.min(1.0, 1024.0 / dimension);
        // Example: a 2048 by 1024 content area gives scale 0.5, so the key is 1024 by 512. Each
        // side is kept at least 1.
        BitmapCacheKey key = new BitmapCacheKey(Math.max(1, (int) (width * scale)), Math.max(1, (int) (height * scale)), request.url);

        // A changed key, meaning a new size or URL, detaches the request from its old load and
        // forgets the placeholder set for the old key.
        if (!Intrinsics.areEqual(request.loadedKey, key)) {
            detachTarget(request);
            request.loadedKey = key;
            request.placeholderKey = null;
        }

        // Nothing more is done when this key is already shown or set as the placeholder.
        if (!Intrinsics.areEqual(request.shownKey, key) && !Intrinsics.areEqual(request.placeholderKey, key)) {
            final Bitmap bitmap = (Bitmap) this.memoryCache.get(key);
            if (bitmap != null) {
                view.setImageBitmap(bitmap);
                request.shownKey = key;
                return;
            }

            PendingLoad lastRanked;
            PendingLoad evicted;
            synchronized (this.lock) {
                PendingLoad pending = (PendingLoad) this.requestsByKey.get(key);
                // A load for this key already exists, so the request joins it. If the request
                // ranks higher (smaller decodeSize), the load's priority is lowered. The queue is
                // re-sorted by removing and re-adding, and only while the load still waits; a load
                // already taken off the queue just keeps the new value.
                if (pending != null) {
                    pending.requests.add(request);
                    if (request.decodeSize < pending.priority) {
                        boolean wasQueued = this.pendingQueue.remove(pending);
                        pending.priority = request.decodeSize;
                        if (wasQueued) {
                            pendingQueue.add(pending);
                            return;
                        }
                    }
                    return;
                }
                // At most 24 loads wait; when full, the last-ranked one may give way to the new load.
                if (pendingQueue.size() >= 24) {
                    Iterator iterator = pendingQueue.iterator();
                    if (!iterator.hasNext()) {
                        lastRanked = null;
                    } else {
                        lastRanked = (PendingLoad) iterator.next();
                        // The scan keeps the load with the largest priority, breaking ties by the
                        // larger sequence, which makes it the last-ranked load.
                        while (iterator.hasNext()) {
                            PendingLoad candidate = (PendingLoad) iterator.next();
                            int order = Intrinsics.compare(lastRanked.priority, candidate.priority);
                            if (order == 0) order = Intrinsics.compare(lastRanked.sequence, candidate.sequence);

                            if (order < 0) {
                                lastRanked = candidate;
                            }
                        }
                    }
                    Intrinsics.checkNotNull(lastRanked);
                    evicted = lastRanked;
                    // Example: if the last-ranked load has priority 3 and the request has
                    // decodeSize 5, the request ranks lower and is dropped. With decodeSize 3 or
                    // less, the old load is cancelled and replaced.
                    if (evicted.priority < request.decodeSize) {
                        return;
                    }
                    cancelRequest(evicted);
                } else {
                    evicted = null;
                }
                // The new load takes the next sequence number and the current generation.
                PendingLoad created = new PendingLoad(key, this.generation, request.decodeSize, (this.sequence + 1));
                this.sequence++;
                created.requests.add(request);
                this.requestsByKey.put(key, created);
                pendingQueue.add(created);
                // Wakes threads waiting on lock so they can see the new load.
                lock.notifyAll();
            }
            // The evicted load's call is cancelled outside the lock. The call is null if the
            // download has not started.
            if (evicted != null) {
                Call call = evicted.call;
                if (call != null) {
                    call.cancel();
                }
            }
        }
    }

    /**
     * The caller must hold lock, as every caller here does. Marks the load cancelled so
     * decodeBitmap stops at its next check, then removes it from the queue. It is removed from the
     * map only if it is still the load registered for its key, so a newer load under the same key
     * stays.
     */
    public final void cancelRequest(PendingLoad pending) {
        pending.cancelled = true;
        this.pendingQueue.remove(pending);
        if (this.requestsByKey.get(pending.key) == pending) {
            this.requestsByKey.remove(pending.key);
        }
        pending.requests.clear();
    }

    /**
     * Removes one request from the load for its loaded key. If that load has no requests left, it
     * is cancelled, and its call is stopped after the lock is released.
     */
    public final void detachTarget(ImageLoadRequest request) {
        BitmapCacheKey key = request.loadedKey;
        if (key == null) {
            return;
        }
        PendingLoad toCancel = null;
        synchronized (this.lock) {
            PendingLoad load = (PendingLoad) this.requestsByKey.get(key);
            if (load != null) {
                // A load from another generation is left alone, so a request from before clear
                // cannot change a load started after it.
                if (load.generation != request.generation) {
                    load = null;
                }
                if (load != null) {
                    load.requests.remove(request);
                    if (load.requests.isEmpty()) {
                        cancelRequest(load);
                        toCancel = load;
                    }
                }
            }
        }
        if (toCancel != null) {
            Call call = toCancel.call;
            if (call != null) {
                call.cancel();
            }
        }
    }

    /**
     * Fully unbinds a request: its listeners, its view mapping if still current, its place in any
     * load, and its view reference. After this, enqueue returns early for it.
     */
    public final void release(ImageLoadRequest request) {
        View view = (ImageView) request.viewRef.get();
        if (view != null) {
            view.removeOnLayoutChangeListener(request.listener);
            view.removeOnAttachStateChangeListener(request.attachListener);
            if (this.viewRequests.get(view) == request) {
                this.viewRequests.remove(view);
            }
        }
        detachTarget(request);
        request.viewRef.clear();
    }

    /**
     * Increments the generation, blanks and releases every bound view, then cancels every load in
     * the map. evictMemory also empties the memory cache; the disk cache is untouched.
     */
    public final void clear(boolean evictMemory) {
        this.generation++;
        // Iterates over a copy because release removes entries from viewRequests.
        Iterator it = CollectionsKt.toList(this.viewRequests.values()).iterator();
        while (it.hasNext()) {
            ImageLoadRequest request = (ImageLoadRequest) it.next();
            ImageView view = (ImageView) request.viewRef.get();
            if (view != null) {
                view.setImageDrawable(null);
            }
            release(request);
        }
        List pendingLoads;
        synchronized (this.lock) {
            // The loads are copied so their calls can be cancelled after the lock is left.
            pendingLoads = CollectionsKt.toList(this.requestsByKey.values());
            Iterator cancelIt = pendingLoads.iterator();
            while (cancelIt.hasNext()) {
                cancelRequest((PendingLoad) cancelIt.next());
            }
            lock.notifyAll();
        }
        Iterator callIt = pendingLoads.iterator();
        while (callIt.hasNext()) {
            PendingLoad pending = (PendingLoad) callIt.next();
            Call call = pending.call;
            if (call != null) {
                call.cancel();
            }
        }
        if (evictMemory) {
            this.memoryCache.evictAll();
        }
    }

    /**
     * Returns the bitmap for one load, or null if it is cancelled, cannot be fetched or cannot be
     * decoded. Disk bytes are used first; otherwise the body is downloaded, written to the disk
     * cache and used. Decoding reads bounds first, picks a power-of-two sample size, checks the
     * pixel budget, then scales to the key size. I/O errors from the download propagate.
     */
    public final Bitmap decodeBitmap(PendingLoad pending) throws IOException {
        byte[] bytes = null;
        synchronized (this.diskCache) {
            String url = pending.key.url;
            try {
                File file = this.diskCache.fileFor(url);
                // Cached files count only from 1 byte to 4 MiB and up to 7 days old.
                if (!file.isFile() ||
                    file.length() < 1L || file.length() > 4194304L) {
                    bytes = null;
                } else {
                    long age = System.currentTimeMillis() - file.lastModified();
                    if (age < 0L || age > 604800000L) {
                        bytes = null;
                    } else {
                        bytes = FilesKt.readBytes(file);
                    }
                }
            } catch (Throwable t) {
                // Any failure reading the cache file counts as a miss.
                bytes = null;
            }
        }
        if (bytes == null) {
            if (pending.cancelled) {
                return null;
            }
            OkHttpClient client = this.httpClient;
            Request.Builder builder = new Request.Builder();
            builder.url(pending.key.url);
            Request httpRequest = builder.build();
            Call call = client.newCall(httpRequest);
            // The call is stored before the second cancelled check. A cancel that ran between the
            // two checks, and found no call to stop, is still honoured here.
            pending.call = call;
            if (pending.cancelled) {
                call.cancel();
                return null;
            }
            Response response = call.execute();
            boolean stored = false;
            try {
                ResponseBody responseBody = response.body();
                // Only successful responses of at most 4 MiB are read.
                if (responseBody != null && response.code() >= 200 && response.code() < 300 && responseBody.contentLength() <= 4194304L) {
                    ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    InputStream input = responseBody.source().inputStream();
                    // contentLength is -1 when unknown and passes the check above, so this loop
                    // enforces the 4 MiB cap itself.
                    boolean tooLarge = false;
                    try {
                        while (!pending.cancelled) {
                            int n = input.read(buffer);
                            if (n < 0) {
                                break;
                            }
                            if (outputStream.size() + n > 4194304) {
                                tooLarge = true;
                                break;
                            }
                            outputStream.write(buffer, 0, n);
                        }
                    } catch (Throwable error) {
                        try {
                            throw error;
                        } catch (Throwable rethrown) {
                            CloseableKt.closeFinally(input, error);
                            throw rethrown;
                        }
                    }
                    input.close();
                    // Only a complete, uncancelled body is written to disk and decoded; a
                    // truncated one is discarded.
                    if (!tooLarge && !pending.cancelled) {
                        byte[] downloaded = outputStream.toByteArray();
                        this.diskCache.write(pending.key.url, downloaded);
                        bytes = downloaded;
                        stored = true;
                    }
                }
            } catch (Throwable error) {
                try {
                    throw error;
                } catch (Throwable rethrown) {
                    CloseableKt.closeFinally(response, error);
                    throw rethrown;
                }
            }
            response.close();
            // A failed status, an oversized body or a cancel ends with null and nothing stored.
            if (!stored) {
                return null;
            }
        }
        if (pending.cancelled) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass reads bounds only and allocates no pixels. Unreadable data leaves outWidth or
        // outHeight below 1 and is rejected below.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        if (options.outWidth < 1 || options.outWidth > 32768 || options.outHeight < 1 || options.outHeight > 32768) {
            return null;
        }
        BitmapCacheKey key = pending.key;
        // Fits the image inside the key size without upscaling. Example: a 4096 by 2048 image for
        // a 1024 by 512 key gives scale 0.25 and a 1024 by 512 target.
        double scale = Math.min(1.0, Math.min(key.width / (double) options.outWidth, key.height / (double) options.outHeight));
        int scaledWidth = Math.max(1, (int) (options.outWidth * scale));
        int scaledHeight = Math.max(1, (int) (options.outHeight * scale));
        int sampleSize = 1;
        // Doubles the sample size while halving once more still covers the target. In the example
        // it stops at 4, since 4096/8 is below 1024.
        while (options.outWidth / (sampleSize * 2) >= scaledWidth && options.outHeight / (sampleSize * 2) >= scaledHeight) {
            sampleSize *= 2;
        }
        long maxPixels = this.lowRamDevice ? 2L : 4L;
        // The sampled image must stay within 2 (low-RAM) or 4 times 1048576 pixels; the example's
        // 1024 by 512 passes.
        if ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxPixels * 1048576) {
            return null;
        }
        BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
        decodeOptions.inSampleSize = sampleSize;
        decodeOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, decodeOptions);
        if (decoded == null) {
            return null;
        }
        // Cancellation is checked again after each costly step, and any bitmap already made is
        // recycled before returning null.
        if (pending.cancelled) {
            decoded.recycle();
            return null;
        }
        Bitmap scaled;
        try {
            scaled = Bitmap.createScaledBitmap(decoded, scaledWidth, scaledHeight, true);
        } catch (Throwable error) {
            decoded.recycle();
            throw error;
        }
        // createScaledBitmap can return its input when no scaling is needed, so the source is
        // recycled only when a new bitmap was made.
        if (scaled != decoded) {
            decoded.recycle();
        }
        if (pending.cancelled) {
            scaled.recycle();
            return null;
        }
        return scaled;
    }
}
