/*
 * On the UI thread, Base64-encodes a response and returns it as {"Params": ...} JSON to the page
 * callback registered at sendReqPosition.
 */
package com.melvitix.mobilebank;

import android.util.Base64;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

class ResponseParamsRunnable implements Runnable {
    final HttpResultCallback outer;
    private final String result;
    private final String url;

    ResponseParamsRunnable(HttpResultCallback callback, String url, String result) {
        this.outer = callback;
        this.url = url;
        this.result = result;
    }

    @Override
    public void run() {
        Map map;
        String baseStr64;
        // Only the path before ? is compared. GenTokenImg.do responses are first wrapped as
        // {"Token": result}.
        if (this.url.split("\\?")[0].equals("GenTokenImg.do")) {
            map = new HashMap();
            map.put("Token", this.result);
            baseStr64 = new String(Base64.encode(new Gson().toJson(map).getBytes(), 0));
        } else {
            // Flag 0 is Base64.DEFAULT, which ends with a newline, so abc gives YWJj plus a line
            // break.
            baseStr64 = new String(Base64.encode(this.result.getBytes(), 0));
        }
        map = new HashMap();
        map.put("Params", baseStr64);
        // sendReqPosition is read when this runs, not when the response arrived.
        this.outer.outer.jDatas.get(this.outer.outer.sendReqPosition).getCallBackFunction().onCallBack(new Gson().toJson(map));
    }
}
