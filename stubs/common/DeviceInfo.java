package common;

import android.os.Build;

// Stand-in for Media3's Util.DEVICE_DEBUG_INFO: device, model, manufacturer and SDK level.
public final class DeviceInfo {
    public static final String description = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private DeviceInfo() {
    }
}
