/*
 * Turns each connectivity change the system reports into a refresh of MainActivity, posted to its
 * main handler. All four callbacks ignore the event details and trigger the same work, so several
 * changes in a row post several refreshes.
 */
package app.player;

import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.hongguotv.nativeapp.MainActivity;
import kotlin.jvm.internal.Intrinsics;

public final class NetworkWatcher extends ConnectivityManager.NetworkCallback {
    public final MainActivity activity;

    public NetworkWatcher(MainActivity activity) {
        this.activity = activity;
    }

    public final void refresh() {
        // Posting moves the work from the callback's thread onto the handler's thread.
        activity.mainHandler.post(new MainActivityTask(activity, 6));
    }

    @Override
    public final void onAvailable(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        refresh();
    }

    @Override
    public final void onBlockedStatusChanged(Network network, boolean blocked) {
        Intrinsics.checkNotNullParameter(network, "network");
        refresh();
    }

    @Override
    public final void onCapabilitiesChanged(Network network, NetworkCapabilities capabilities) {
        Intrinsics.checkNotNullParameter(network, "network");
        Intrinsics.checkNotNullParameter(capabilities, "capabilities");
        refresh();
    }

    @Override
    public final void onLost(Network network) {
        Intrinsics.checkNotNullParameter(network, "network");
        refresh();
    }
}
