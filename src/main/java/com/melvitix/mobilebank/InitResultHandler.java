/*
 * Turns an initialisation outcome into handler messages. Success sends empty message 2021122800;
 * failure sends 2021122801 and also logs an error under the MainActivity tag.
 */
package com.melvitix.mobilebank;

import android.util.Log;

class InitResultHandler implements com.melvitix.util.StatusCallback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    InitResultHandler(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onSuccess() {
        jsInterface.activity.handler.sendEmptyMessage(2021122800);
    }

    @Override
    public void onFailure() {
        jsInterface.activity.handler.sendEmptyMessage(2021122801);
        Log.e("MainActivity", "初始化失败");
    }
}
