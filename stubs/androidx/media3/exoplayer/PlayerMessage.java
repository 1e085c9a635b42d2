package androidx.media3.exoplayer;


// Stand-in for Media3's PlayerMessage: a payload of some type for a target, delivered on a chosen
// looper (MessageTask kind 15 delivers it there). markProcessed wakes anyone blocked on it.
public final class PlayerMessage {
    public final Target target;
    public final int type;
    public final Object payload;
    private boolean processed;
    private boolean delivered;

    public PlayerMessage(Target target, int type, Object payload) {
        this.target = target;
        this.type = type;
        this.payload = payload;
    }

    public synchronized void markProcessed(boolean delivered) {
        this.delivered |= delivered;
        this.processed = true;
        notifyAll();
    }

    public synchronized boolean isProcessed() {
        return processed;
    }

    /** Waits until the message was processed; true when it was delivered. */
    public synchronized boolean blockUntilDelivered(long timeoutMs) throws InterruptedException {
        long deadline = android.os.SystemClock.elapsedRealtime() + timeoutMs;
        while (!processed) {
            long remaining = deadline - android.os.SystemClock.elapsedRealtime();
            if (remaining <= 0) {
                // On timeout this returns false; Media3's blockUntilDelivered throws
                // TimeoutException instead.
                break;
            }
            wait(remaining);
        }
        return delivered;
    }

    // Stand-in for Media3's PlayerMessage.Target.
    public interface Target {
        void handleMessage(int messageType, Object payload) throws ExoPlaybackException;
    }
}
