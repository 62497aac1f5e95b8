/*
 * Offers static getters that return the package name and Build fields as the platform reports
 * them.
 */
package device;

import android.content.Context;
import android.os.Build;

/**
 * What the platform says about this device and app.
 */
public class DeviceInfo {

    public static String getAppIdentifier(Context context) {
        return context.getPackageName();
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }
}
