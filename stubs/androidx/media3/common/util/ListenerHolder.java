package androidx.media3.common.util;

import androidx.media3.common.FlagSet;

// Stand-in for Media3's ListenerSet.ListenerHolder: flagsBuilder collects the flags of the current
// batch, released says the listener was removed.
public final class ListenerHolder {
    public final Object listener;
    public FlagSet.Builder flagsBuilder = new FlagSet.Builder();
    public boolean needsIterationFinishedEvent;
    public boolean released;

    public ListenerHolder(Object listener) {
        this.listener = listener;
    }

    /** Hands the batch's flags to the finished event, once per batch. */
    public void iterationFinished(IterationFinishedEvent event) {
        if (!released && needsIterationFinishedEvent) {
            FlagSet flags = flagsBuilder.build();
            flagsBuilder = new FlagSet.Builder();
            needsIterationFinishedEvent = false;
            event.invoke(listener, flags);
        }
    }

    public void release(IterationFinishedEvent event) {
        released = true;
        if (needsIterationFinishedEvent) {
            needsIterationFinishedEvent = false;
            event.invoke(listener, flagsBuilder.build());
        }
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ListenerHolder && ((ListenerHolder) other).listener.equals(listener);
    }

    @Override
    public int hashCode() {
        return listener.hashCode();
    }
}
