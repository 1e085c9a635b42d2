package app.player;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.hongguotv.nativeapp.MainActivity;
import support.Guards;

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
        mainActivity.mainHandler.post(new ActivityTask(mainActivity, 6));
    }

    @Override
    public final void onAvailable(Network network) {
        Guards.checkParameter(network, "network");
        refresh();
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean z) {
        Guards.checkParameter(network, "network");
        refresh();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities networkCapabilities) {
        Guards.checkParameter(network, "network");
        Guards.checkParameter(networkCapabilities, "capabilities");
        refresh();
    }

    @Override
    public final void onLost(Network network) {
        Guards.checkParameter(network, "network");
        refresh();
    }
}
