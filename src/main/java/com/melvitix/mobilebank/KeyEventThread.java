/*
 * Thread that injects one key press, down then up, for the given key code. sendKeyDownUpSync
 * blocks and may not run on the main thread, and any exception it throws is swallowed.
 */
package com.melvitix.mobilebank;

import android.app.Instrumentation;

class KeyEventThread extends Thread {
    final MainActivity activity;
    private final int keyCode;
    
    KeyEventThread(MainActivity mainactivity, int i) {
        activity = mainactivity;
        keyCode = i;
    }

    @Override
    public void run() {
        try {
            new Instrumentation().sendKeyDownUpSync(keyCode);
        } catch (Exception exception) {
        }
    }
}
