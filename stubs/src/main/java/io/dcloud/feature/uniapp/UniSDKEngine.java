package io.dcloud.feature.uniapp;

import android.content.Context;

import com.taobao.weex.common.WXException;

import io.dcloud.feature.uniapp.common.UniDestroyableModule;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the uni-app host's SDK: keeps the modules the hooks register by name, and creates
 * one for a page as the host does when a script first calls that name.
 */
public class UniSDKEngine {
    private static final Map<String, Class<?>> modules = new HashMap<>();

    public static void registerModule(String name, Class<?> moduleClass) throws WXException {
        if (name == null || name.isEmpty() || moduleClass == null) {
            throw new WXException("Invalid module: " + name);
        }
        modules.put(name, moduleClass);
    }

    public static UniDestroyableModule createModule(String name, Context page) throws ReflectiveOperationException {
        UniDestroyableModule module = (UniDestroyableModule) modules.get(name).getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.mWXSDKInstance = module.mUniSDKInstance;
        return module;
    }
}
