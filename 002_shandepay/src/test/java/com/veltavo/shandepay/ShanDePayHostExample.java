package com.veltavo.shandepay;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Does the uni-app host's part on Robolectric: starts the plug-in, opens a page and calls the
 * module as a script would, printing each answer. The payment app is not installed here.
 */
@RunWith(RobolectricTestRunner.class)
public class ShanDePayHostExample {
    @Test
    public void run() throws Exception {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The plug-in starts before the module is created by name.
        new ShanDePayAppProxy().onCreate(page.getApplication());
        ShanDePayModule module = (ShanDePayModule) UniSDKEngine.createModule("ShanDePay", page);

        module.isSupportShanDePayModule(data -> System.out.println("isSupportShanDePayModule -> " + data));
        JSONObject sale = new JSONObject();
        // The amount is passed as a string.
        sale.put("amount", "0.01");
        sale.put("orderno", "ORDER-0001");
        // Nothing waits or asserts. The run only prints whatever the callbacks receive.
        module.sendPayAction(sale, data -> System.out.println("sendPayAction " + sale + " -> " + data));
    }
}
