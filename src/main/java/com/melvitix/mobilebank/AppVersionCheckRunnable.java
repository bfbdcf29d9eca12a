/*
 * Runs the activity's version check on a thread given its own message loop, skipping the check
 * when skipVersionCheck is set.
 */
package com.melvitix.mobilebank;

import android.os.Looper;

class AppVersionCheckRunnable implements Runnable {
    final MainActivity activity;

    AppVersionCheckRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Looper.prepare();
        if (!this.activity.skipVersionCheck) {
            this.activity.AppVersion();
        }
        Looper.loop();
    }
}
