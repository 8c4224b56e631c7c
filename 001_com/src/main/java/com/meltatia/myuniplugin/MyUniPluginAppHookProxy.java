/*
 * Runs at application creation. It registers ZLBluetoothModule with WXSDKEngine as MyUniPlugin,
 * then stores a new MyDialog in MyBluetooth; bluetoothHandler later dismisses that stored dialog.
 */
package com.meltatia.myuniplugin;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.WXSDKEngine;
import com.taobao.weex.common.WXException;
import com.veltavo.zlbluetooth.pluginmain.ZLBluetoothModule;

import io.dcloud.weex.AppHookProxy;

public class MyUniPluginAppHookProxy  implements AppHookProxy {

    private static final String TAG = MyUniPluginAppHookProxy.class.getSimpleName();

    @Override
    public void onCreate(Application application) {
        Log.v(TAG, "MyUniPluginAppHookProxy  onCreate...........");
        // Both steps share one try block, so if registration throws WXException the dialog is
        // never stored.
        try {
            WXSDKEngine.registerModule("MyUniPlugin",ZLBluetoothModule.class);
            MyDialog myDialog = new MyDialog();
            MyBluetooth.getInstance().setMyDialog(myDialog);
        } catch (WXException e) {
            e.printStackTrace();
        }
    }

}
