package com.taobao.weex;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.UniSDKEngine;

/**
 * Stand-in for the older uni-app host's SDK: registers into the same modules as UniSDKEngine.
 */
public class WXSDKEngine {
    public static void registerModule(String name, Class<?> moduleClass) throws WXException {
        UniSDKEngine.registerModule(name, moduleClass);
    }
}
