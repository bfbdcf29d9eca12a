/*
 * When run, it shows the activity's loading dialog with the message captured at construction.
 */
package com.melvitix.mobilebank;

class ShowLoadingRunnable2 implements Runnable {

    final BaseActivity activity;
    private final String message;

    ShowLoadingRunnable2(BaseActivity act, String msg) {
        activity = act;
        message = msg;
    }

    @Override
    public void run() {
        activity.loading.show(message);
    }
}
