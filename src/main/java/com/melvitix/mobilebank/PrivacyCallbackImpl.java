/*
 * Links PrivacyHelp's outcome to MainActivity. Acceptance posts message 2020072302 with arg1 1 and
 * obj Integer 1 to the handler; a forced finish posts 21 and calls finishMain, like the exit
 * listeners.
 */
package com.melvitix.mobilebank;

import android.os.Message;

class PrivacyCallbackImpl implements PrivacyHelp.PrivacyCallBack {
    final MainActivity activity;
    
    PrivacyCallbackImpl(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onCallBack() {
        Message msg = new Message();
        msg.what = 2020072302;
        msg.arg1 = 1;
        msg.obj = Integer.valueOf(1);
        activity.handler.sendMessage(msg);
    }

    @Override
    public void onForcedFinish() {
        activity.handler.sendEmptyMessage(21);
        activity.finishMain();
    }
}
