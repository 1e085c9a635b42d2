package s;

import p.n_2;

// Stand-in for Media3's ListenerSet.IterationFinishedEvent: called per listener after a batch of
// events with the flags of the batch.
public interface k_2 {
    /** invoke. */
    void b(Object listener, n_2 eventFlags);
}
