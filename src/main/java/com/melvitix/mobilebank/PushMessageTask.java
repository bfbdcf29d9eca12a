/*
 * Timer task that calls the page's gs_pushmsg() JavaScript function through loadUrlByVersion on
 * each run.
 */
package com.melvitix.mobilebank;

import java.util.TimerTask;

class PushMessageTask extends TimerTask {
    final MainActivity activity;
    
    PushMessageTask(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void run() {
        activity.loadUrlByVersion("javascript:gs_pushmsg()");
    }
}
