/*
 * Runnable that calls the page's csii__callback entry at MainActivity's callbackIndex with 'ok'.
 * For example, index 3 loads javascript:csii__callback[3]('ok').
 */
package com.melvitix.mobilebank;

class JsCallbackRunnable implements Runnable {
    final MainActivity activity;
    
    JsCallbackRunnable(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void run() {
        activity.loadUrlByVersion(
        "javascript:csii__callback["
        + activity.callbackIndex
        + "]('ok')");
    }
}
