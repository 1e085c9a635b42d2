package androidx.media3.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import app.player2.MessageTask;
import bandwidth.NetworkListener;
import common.NetworkCallback;

import java.lang.ref.WeakReference;
import java.util.concurrent.CopyOnWriteArrayList;

// Stand-in for Media3's NetworkTypeObserver: one per process, it follows connectivity broadcasts
// and tells registered listeners the network type (C.NETWORK_TYPE_*: 0 unknown, 1 offline, 2 Wi-Fi,
// 3 2G, 4 3G, 5 4G, 6 cellular unknown, 7 Ethernet, 9 5G SA, 10 5G NSA). Each notification is a
// MessageTask (kind 9) posted on the main looper.
public final class NetworkTypeObserver {
    private static NetworkTypeObserver instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final CopyOnWriteArrayList<WeakReference<NetworkListener>> listeners = new CopyOnWriteArrayList<>();
    private final Object networkTypeLock = new Object();
    private int networkType;

    private NetworkTypeObserver(Context context) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context receiverContext, Intent intent) {
                updateNetworkType(networkTypeOf(receiverContext));
            }
        };
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
        networkType = networkTypeOf(context);
    }

    public static synchronized NetworkTypeObserver getInstance(Context context) {
        if (instance == null) {
            instance = new NetworkTypeObserver(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    public int getNetworkType() {
        synchronized (networkTypeLock) {
            return networkType;
        }
    }

    /** Registers a listener; it hears the current type at once and every later change. */
    public void register(NetworkListener listener) {
        removeClearedReferences();
        WeakReference<NetworkListener> reference = new WeakReference<>(listener);
        listeners.add(reference);
        mainHandler.post(new MessageTask(9, new NetworkCallback(reference, this)));
    }

    private void removeClearedReferences() {
        for (WeakReference<NetworkListener> reference : listeners) {
            if (reference.get() == null) {
                listeners.remove(reference);
            }
        }
    }

    private void updateNetworkType(int type) {
        synchronized (networkTypeLock) {
            if (networkType == type) {
                return;
            }
            networkType = type;
        }
        for (WeakReference<NetworkListener> reference : listeners) {
            if (reference.get() == null) {
                listeners.remove(reference);
            } else {
                mainHandler.post(new MessageTask(9, new NetworkCallback(reference, this)));
            }
        }
    }

    @SuppressWarnings("deprecation")
    static int networkTypeOf(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return 0;
        }
        NetworkInfo info;
        try {
            info = connectivity.getActiveNetworkInfo();
        } catch (SecurityException e) {
            // No ACCESS_NETWORK_STATE permission: the type stays unknown.
            return 0;
        }
        if (info == null || !info.isConnected()) {
            return 1;
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return 2;
            case ConnectivityManager.TYPE_WIMAX:
                return 5;
            case ConnectivityManager.TYPE_ETHERNET:
                return 7;
            case ConnectivityManager.TYPE_MOBILE:
            case ConnectivityManager.TYPE_MOBILE_DUN:
            case ConnectivityManager.TYPE_MOBILE_HIPRI:
                return mobileNetworkType(info.getSubtype());
            default:
                return 8;
        }
    }

    private static int mobileNetworkType(int subtype) {
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return 3;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return 4;
            case TelephonyManager.NETWORK_TYPE_LTE:
                // LTE always stays 4G here. Media3 on API 31 and up also checks the telephony
                // display info and may report 5G NSA (10).
                return 5;
            case TelephonyManager.NETWORK_TYPE_NR:
                return 9;
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return 2;
            default:
                return 6;
        }
    }
}
