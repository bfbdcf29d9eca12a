/*
 * Handles message 0x2711, which is 10001, the value GmRequestHandler posts. It advances
 * MainActivity's sendReqPosition by one and then calls sendGMrequest; other messages are ignored.
 */
package com.melvitix.mobilebank;

import android.os.Handler;
import android.os.Message;

class GmPositionHandler extends Handler {
    final MainActivity activity;
    
    GmPositionHandler(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void handleMessage(Message message) {
        if (message.what == 0x2711) {
            MainActivity mainactivity = activity;
            // Incremented before the request so sendGMrequest sees the new position.
            mainactivity.sendReqPosition =
            Integer.valueOf(
            mainactivity.sendReqPosition.intValue()
            + 1);
            activity.sendGMrequest();
        }
    }
}
