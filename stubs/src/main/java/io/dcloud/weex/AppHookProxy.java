package io.dcloud.weex;

import android.app.Application;

/**
 * Stand-in for the older uni-app host's SDK: the hook the host calls when its process starts.
 */
public interface AppHookProxy {
    void onCreate(Application application);
}
