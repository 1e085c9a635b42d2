package s;

// Stand-in for Media3's ListenerSet.Event: one event, invoked once per listener.
public interface j_2 {
    /** invoke. */
    void a(Object listener);
}
