/*
 * Registers ShanDePayModule with the uni-app engine under the JS name "ShanDePay" when the host
 * application starts. A registration failure is logged to both the uni-app log and the Android log
 * and then swallowed, so startup goes on without the module.
 */
package com.veltavo.shandepay;

import android.app.Application;
import android.util.Log;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniAppHookProxy;
import io.dcloud.feature.uniapp.UniSDKEngine;
import io.dcloud.feature.uniapp.utils.UniLogUtils;

public class ShanDePayAppProxy implements UniAppHookProxy {
    private final String TAG = "ShanDePay_AppProxy";

    @Override
    public void onSubProcessCreate(Application application) {}

    @Override
    public void onCreate(Application application) {
        UniLogUtils.d(TAG,"插件初始化");
        Log.d(TAG,"插件初始化");
        try {
            UniSDKEngine.registerModule("ShanDePay", ShanDePayModule.class);
        } catch (WXException e) {
            UniLogUtils.d(TAG,"初始化异常："+e.getMessage());
            Log.d(TAG,"初始化异常："+e.getMessage());
            e.printStackTrace();
        }
    }
}
