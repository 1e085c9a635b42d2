package util;

import android.os.Build;

// Stand-in for Media3's Util.DEVICE: the device name.
public final class DeviceInfo {
    public static final String name = Build.DEVICE;

    private DeviceInfo() {
    }
}
