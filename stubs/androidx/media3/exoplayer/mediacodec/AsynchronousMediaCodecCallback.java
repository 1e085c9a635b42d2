package androidx.media3.exoplayer.mediacodec;

import android.os.Handler;

import app.player2.MessageTask;

// Stand-in for Media3's AsynchronousMediaCodecCallback, its flush side: each flush is posted as a
// MessageTask (kind 0) that counts pendingFlushCount down; the count reaching 0 runs
// flushInternal, going below 0 records internalException. Everything is guarded by lock.
public final class AsynchronousMediaCodecCallback {
    public final Object lock = new Object();
    public long pendingFlushCount;
    public boolean shutDown;
    public IllegalStateException internalException;
    private final Handler handler;
    private int availableInputBuffers;
    private int flushesCompleted;

    public AsynchronousMediaCodecCallback(Handler handler) {
        this.handler = handler;
    }

    /** The codec was flushed: the pending buffers are dropped once the flush reaches the callback thread. */
    public void flush() {
        synchronized (lock) {
            pendingFlushCount++;
            handler.post(new MessageTask(0, this));
        }
    }

    public void onInputBufferAvailable() {
        synchronized (lock) {
            availableInputBuffers++;
        }
    }

    public void shutdown() {
        synchronized (lock) {
            shutDown = true;
        }
    }

    /** Drops the buffers that were announced before the flush. */
    public void flushInternal() {
        synchronized (lock) {
            availableInputBuffers = 0;
            flushesCompleted++;
        }
    }

    public int getAvailableInputBuffers() {
        synchronized (lock) {
            return availableInputBuffers;
        }
    }

    public int getFlushesCompleted() {
        synchronized (lock) {
            return flushesCompleted;
        }
    }

    /** Throws the error a flush recorded, if any. */
    public void maybeThrowException() {
        synchronized (lock) {
            IllegalStateException exception = internalException;
            if (exception != null) {
                internalException = null;
                throw exception;
            }
        }
    }
}
