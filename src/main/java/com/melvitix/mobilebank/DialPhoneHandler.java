/*
 * JS bridge handler that prefixes the string sent by the web page with tel: and opens the dialer
 * on it via ACTION_DIAL; for example, 12345 becomes tel:12345. The callback function is not
 * invoked.
 */
package com.melvitix.mobilebank;

import android.content.Intent;
import android.net.Uri;

import com.github.lzyzsd.jsbridge.BridgeHandler;
import com.github.lzyzsd.jsbridge.CallBackFunction;

class DialPhoneHandler implements BridgeHandler {
    final MainActivity activity;
    
    DialPhoneHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(new StringBuilder("tel:").append(data).toString()));
        activity.startActivity(intent);
    }
}
