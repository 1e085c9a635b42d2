package app.player;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.hongguotv.nativeapp.MainActivity;
import kotlin.jvm.internal.Intrinsics;

/**
 * Reacts to any connectivity change by posting a refresh to the main thread.
 */
public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkWatcher(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    /**
     * Callbacks arrive off the main thread, so the refresh goes through the main handler.
     */
    public final void refresh() {
        MainActivity mainActivity = activity;
        mainActivity.mainHandler.post(new MainActivityTask(mainActivity, 6));
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        refresh();
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean z) {
        Intrinsics.checkNotNullParameter(network, "network");
        refresh();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(networkCapabilities, "capabilities");
        refresh();
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        refresh();
    }
}
