package common;

import bandwidth.NetworkListener;

import java.lang.ref.WeakReference;

// Stand-in for the network type observer's notification to one listener (MessageTask kind 9):
// the listener (held weakly) and the observer to read the type from.
public final class NetworkCallback {
    public final WeakReference<NetworkListener> listenerRef;
    public final s.q_2 observer;

    public NetworkCallback(WeakReference<NetworkListener> listenerRef, s.q_2 observer) {
        this.listenerRef = listenerRef;
        this.observer = observer;
    }
}
