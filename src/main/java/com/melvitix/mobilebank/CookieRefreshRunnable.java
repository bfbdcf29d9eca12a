/*
 * Runnable wrapper that only calls the activity's getCookies, so that call can be posted to a
 * handler or run on another thread.
 */
package com.melvitix.mobilebank;

class CookieRefreshRunnable implements Runnable {
    final MainActivity activity;

    CookieRefreshRunnable(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        this.activity.getCookies();
    }
}
