/*
 * Token status callback that stores status in the activity's otpStatus before sending empty
 * message 58, so the handler reads the new value; it returns 0.
 */
package com.melvitix.mobilebank;

import com.sa.itoken.iTokenCBInterface;

class ITokenStatusCallback implements iTokenCBInterface {
    final MainActivity activity;

    ITokenStatusCallback(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int cb(int status) {
        this.activity.otpStatus = status;
        this.activity.handler.sendEmptyMessage(58);
        return 0;
    }
}
