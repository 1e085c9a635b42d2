package androidx.media3.common.util;

import androidx.media3.common.FlagSet;

// Stand-in for Media3's ListenerSet.IterationFinishedEvent: called per listener after a batch of
// events with the flags of the batch.
public interface IterationFinishedEvent {
    void invoke(Object listener, FlagSet eventFlags);
}
