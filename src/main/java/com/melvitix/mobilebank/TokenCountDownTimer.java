/*
 * Countdown timer that ignores ticks. On finish it sends message 201705261 with the static
 * BQStokenkey to the activity handler; the key is read when the timer ends, not when it is
 * created.
 */
package com.melvitix.mobilebank;

import android.os.CountDownTimer;
import android.os.Message;

class TokenCountDownTimer extends CountDownTimer {
    final MainActivity.MyJavaScriptInterface jsInterface;

    TokenCountDownTimer(MainActivity.MyJavaScriptInterface jsInterface, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.jsInterface = jsInterface;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {

        Message msg = new Message();
        msg.what = 201705261;
        msg.obj = MainActivity.BQStokenkey;
        this.jsInterface.activity.handler.sendMessage(msg);
    }
}
