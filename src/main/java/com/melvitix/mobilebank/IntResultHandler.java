/*
 * Forwards an integer result to the activity handler as message 2021122805, with the value in
 * arg1, so it is processed on the handler's looper thread.
 */
package com.melvitix.mobilebank;

import android.os.Message;

class IntResultHandler implements com.melvitix.util.IntCallback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    IntResultHandler(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onValue(int val) {
        Message message = new Message();
        message.what = 2021122805;
        message.arg1 = val;
        this.jsInterface.activity.handler.sendMessage(message);
    }
}
