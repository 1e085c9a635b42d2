package common;

import androidx.media3.common.util.NetworkTypeObserver;

import bandwidth.NetworkListener;

import java.lang.ref.WeakReference;

// Stand-in for the network type observer's notification to one listener (MessageTask kind 9):
// the listener (held weakly) and the observer to read the type from.
public final class NetworkCallback {
    public final WeakReference<NetworkListener> listenerRef;
    public final NetworkTypeObserver observer;

    public NetworkCallback(WeakReference<NetworkListener> listenerRef, NetworkTypeObserver observer) {
        this.listenerRef = listenerRef;
        this.observer = observer;
    }
}
