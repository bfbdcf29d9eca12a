/*
 * JS bridge handler that saves gray mode 1 when the page sends exactly "GRAY" and 0 for anything
 * else. After saving, it calls restoreGrayMode on the activity, which restores from the value just
 * stored.
 */
package com.melvitix.mobilebank;

import com.melvitix.util.PageGrayUtil;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

class StatusBarStyleHandler implements BridgeHandler {
    final MainActivity activity;
    
    StatusBarStyleHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        if (data.equals("GRAY")) {
            PageGrayUtil.saveGrayMode(activity, 1);
        } else {
            PageGrayUtil.saveGrayMode(activity, 0);
        }
        PageGrayUtil.restoreGrayMode(activity);
    }
}
