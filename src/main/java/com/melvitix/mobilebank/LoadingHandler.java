/*
 * JS bridge handler that shows MainActivity's loading indicator when the page sends exactly "Y"
 * and hides it for any other string; the callback is unused.
 */
package com.melvitix.mobilebank;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

class LoadingHandler implements BridgeHandler {
    final MainActivity activity;
    
    LoadingHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        if (data.equals("Y")) {
            activity.ShowLoading(null);
        } else {
            activity.DisLoading();
        }
    }
}
