/*
 * Registers this plugin's two JavaScript-callable modules with the uni-app engine and gives the
 * MyBluetooth singleton a shared printer dialog when the application starts. The sub-process hook
 * only logs. A registration failure is caught and logged, and because the dialog setup sits after
 * both registrations in the same try block, that failure also leaves the dialog unset.
 */
package com.veltavo.zlbluetooth.pluginmain;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXException;
import com.veltavo.zlbluetooth.compose.MyBluetooth;
import com.veltavo.zlbluetooth.compose.MyDialog;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ZLBluetoothAppHookProxy implements UniAppHookProxy {
    private final String TAG = getClass().getSimpleName();

    @Override
    public void onSubProcessCreate(Application application) {
        //子进程创建时执行
        UniLogUtils.d(TAG, "onSubProcessCreate");
        Log.d(TAG, "onSubProcessCreate");
    }

    //所有子进程或主进程都会执行
    @Override
    public void onCreate(Application application) {
        UniLogUtils.d(TAG, "ZLBluetooth插件初始化-onCreate ");
        Log.d(TAG, "ZLBluetooth插件初始化");
        try {
            //注册uniapp
            UniSDKEngine.registerModule("MyUniPlugin", ZLBluetoothModule.class);
            UniSDKEngine.registerModule("MyUniPlugin-TagPrint", ZLBluetoothModule2.class);

            //初始化打印弹出Dialog
            MyDialog myDialog = new MyDialog();
            // The dialog is stored in the singleton, not created per call, so BTsetting in the
            // module later fetches this one instance through getMyDialog.
            MyBluetooth.getInstance().setMyDialog(myDialog, application);

        } catch (WXException e) {
            e.printStackTrace();
            UniLogUtils.e(TAG, e.getMessage());
            Log.e(TAG, e.getMessage());
        }
    }
}
