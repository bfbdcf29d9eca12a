/*
 * Calls the activity's ShowLoading with null, so the loading display can be posted to the UI
 * thread from other code.
 */
package com.melvitix.mobilebank;

class ShowLoadingRunnable implements Runnable {
    final MainActivity.MyJavaScriptInterface jsInterface;

    ShowLoadingRunnable(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void run() {
        this.jsInterface.activity.ShowLoading(null);
    }
}
