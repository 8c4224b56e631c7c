package com.taobao.weex.common;

/**
 * Stand-in for the uni-app host's SDK: what registering a module throws when it fails.
 */
public class WXException extends Exception {
    public WXException(String message) {
        super(message);
    }
}
