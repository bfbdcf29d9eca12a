/*
 * Runnable that prepares a Looper on its running thread, calls AppVersionAfterStart on the
 * handler's activity, then blocks that thread in Looper.loop.
 */
package com.melvitix.mobilebank;

import android.os.Looper;

class AppVersionStarter implements Runnable{

    final MainActivityHandler owner;

    AppVersionStarter(MainActivityHandler owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        Looper.prepare();
        owner.activity.AppVersionAfterStart();

        Looper.loop();
    }
}
