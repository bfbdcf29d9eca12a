/*
 * Calls the FIDO SDK's isHaveFinger for the activity on whatever thread runs this, then hands the
 * returned info to a FingerprintStatusRunnable2 on the UI thread.
 */
package com.melvitix.mobilebank;

import android.app.Activity;

import com.ixdario.appsdk.FidoAppSDK;

class FingerprintCheckRunnable2 implements Runnable {
    final MainActivity.MyJavaScriptInterface jsInterface;
    private final Activity mActivity;

    FingerprintCheckRunnable2(MainActivity.MyJavaScriptInterface javaScriptInterface, Activity activity) {
        this.jsInterface = javaScriptInterface;
        this.mActivity = activity;
    }

    @Override
    public void run() {
        this.mActivity.runOnUiThread(new FingerprintStatusRunnable2(this, FidoAppSDK.getInstance().isHaveFinger(this.mActivity)));
    }
}
