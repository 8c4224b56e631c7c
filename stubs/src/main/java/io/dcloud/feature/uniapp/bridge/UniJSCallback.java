package io.dcloud.feature.uniapp.bridge;

/**
 * Stand-in for the uni-app host's SDK: hands a module's answer back to the calling script.
 */
public interface UniJSCallback {
    void invoke(Object data);
}
