/*
 * JS bridge handler that ignores its data and callback and posts message 10001 to MainActivity's
 * sendGMHanlder, leaving the work to that handler's looper.
 */
package com.melvitix.mobilebank;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

class GmRequestHandler implements BridgeHandler {
    final MainActivity activity;
    
    GmRequestHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        activity.sendGMHanlder.sendEmptyMessage(10001);
    }
}
