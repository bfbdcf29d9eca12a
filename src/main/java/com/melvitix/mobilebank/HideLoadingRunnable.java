/*
 * Dismisses the activity's loading dialog when run, for use as a posted Runnable.
 */
package com.melvitix.mobilebank;

class HideLoadingRunnable implements Runnable {

    final BaseActivity activity;

    HideLoadingRunnable(BaseActivity act) {
        activity = act;
    }

    @Override
    public void run() {
        activity.loading.dismiss();
    }
}
