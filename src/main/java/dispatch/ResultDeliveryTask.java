package dispatch;

import app.player.Library;

/**
 * Hands a background result to its owner on the owner's handler thread. Kind 6 (and any other)
 * is the library load's result, a CacheLoadSuccess or a failure.
 */
public final class ResultDeliveryTask implements Runnable {
    public final Object owner;
    public final Object result;
    public final int kind;

    public ResultDeliveryTask(Object owner, Object result, int kind) {
        this.owner = owner;
        this.result = result;
        this.kind = kind;
    }

    @Override
    public final void run() {
        switch (kind) {
            default:
                ((Library) owner).finishLoad(result);
                return;
        }
    }
}
