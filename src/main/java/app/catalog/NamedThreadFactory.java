/*
 * ThreadFactory that gives every thread it creates the same fixed name. Both kind branches build
 * an identical Thread, and PersistenceQueue uses kind 0 for its single worker.
 */
package app.catalog;

import java.util.concurrent.ThreadFactory;

public final class NamedThreadFactory implements ThreadFactory {
    public final int kind;
    public final String threadName;

    public NamedThreadFactory(final int kind, final String threadName) {
        this.kind = kind;
        this.threadName = threadName;
    }

    @Override
    public final Thread newThread(final Runnable runnable) {
        switch (this.kind) {
            case 0: {
                return new Thread(runnable, this.threadName);
            }
            default: {
                return new Thread(runnable, this.threadName);
            }
        }
    }
}
