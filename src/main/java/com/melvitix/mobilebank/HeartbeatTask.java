/*
 * Timer task that posts message 11 to MainActivity's handler on each run, moving the work off the
 * timer thread.
 */
package com.melvitix.mobilebank;

import java.util.TimerTask;

class HeartbeatTask extends TimerTask {
    final MainActivity activity;
    
    HeartbeatTask(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void run() {
        activity.handler.sendEmptyMessage(11);
    }
}
