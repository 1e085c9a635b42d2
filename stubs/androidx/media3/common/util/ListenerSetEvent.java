package androidx.media3.common.util;

// Stand-in for Media3's ListenerSet.Event: one event, invoked once per listener.
public interface ListenerSetEvent {
    void invoke(Object listener);
}
