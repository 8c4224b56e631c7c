package com.veltavo.zlbluetooth.utils;

import android.app.Activity;

/**
 * The page's own preferences, where the modules keep the address of the printer last chosen.
 */
public class SpUtil {
    /**
     * getPreferences is tied to the activity's class, so another activity reads a separate store.
     * apply updates memory at once and writes to disk later.
     */
    public static String getString(Activity activity, String key, String defValue) {
        return activity.getPreferences(Activity.MODE_PRIVATE).getString(key, defValue);
    }

    public static void putString(Activity activity, String key, String value) {
        activity.getPreferences(Activity.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static void remove(Activity activity, String key) {
        activity.getPreferences(Activity.MODE_PRIVATE).edit().remove(key).apply();
    }
}
