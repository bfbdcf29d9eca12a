/*
 * Forwards a string result to the activity handler as message 2021122804, with the string in obj,
 * so it is processed on the handler's looper thread.
 */
package com.melvitix.mobilebank;

import android.os.Message;

class StringResultHandler implements com.melvitix.util.StringCallback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    StringResultHandler(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onString(String val) {
        Message message = new Message();
        message.what = 2021122804;
        message.obj = val;
        this.jsInterface.activity.handler.sendMessage(message);
    }
}
