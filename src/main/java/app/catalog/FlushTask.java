/*
 * Runnable that PersistenceQueue hands to its executor. Kind 0 runs one flush; any other kind,
 * which close uses as 1, runs a final flush and then one more if entries are still pending.
 */
package app.catalog;

public final class FlushTask implements Runnable {
    public final int kind;
    public final PersistenceQueue owner;

    public FlushTask(final PersistenceQueue owner, final int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0: {
                this.owner.flush();
                return;
            }
            default: {
                final PersistenceQueue owner = this.owner;
                owner.flush();
                final boolean empty;
                synchronized (owner) {
                    empty = owner.pending.isEmpty();
                }
                // A failed flush puts its entries back but schedules no retry once the queue is
                // closed, so this second attempt is their last chance.
                if (!empty) {
                    owner.flush();
                }
                return;
            }
        }
    }
}
