/*
 * On Android S and later, checks the Bluetooth connect permission and, if it is missing, asks the
 * activity to request it and returns false; earlier versions return true unchecked.
 */
package com.veltavo.zlbluetooth.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

public class PremissionUtils {

    private static int BLE_PERMISSION_CODE = 1001;
    private static String TAG = "动态权限";

    public static boolean checkPremission(Activity activity) {
        boolean isHave = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            Log.e(TAG, "命中");
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Log.e(TAG, "无权限");
                activity.requestPermissions(new String[]{permission}, BLE_PERMISSION_CODE);
                // False means only that a request was started; its outcome reaches the activity
                // later under code 1001.
                isHave = false;
            }
        }
        return isHave;
    }

    private static String permission = "android.permission.BLUETOOTH_CONNECT";

}
