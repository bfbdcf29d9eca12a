/*
 * Forwards a map result to the activity handler as message 2021122806, with the map in obj, so it
 * is processed on the handler's looper thread.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import java.util.Map;

class MapResultHandler implements com.melvitix.util.MapCallback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    MapResultHandler(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onMap(Map map) {
        Message message = new Message();
        message.what = 2021122806;
        message.obj = map;
        this.jsInterface.activity.handler.sendMessage(message);
    }
}
