/*
 * First step of the OTP check. Code 0 starts an online check for the UserName in json, and
 * NetpassDateCallback handles the reply. Any other code is reported at once as message 2021122802
 * with that code in arg1. If json has no UserName, the exception is only printed and no message is
 * sent.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

class OtpCheckCallback implements com.melvitix.util.CodeCallback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    private final JSONObject json;

    OtpCheckCallback(MainActivity.MyJavaScriptInterface jsInterface, JSONObject json) {
        this.jsInterface = jsInterface;
        this.json = json;
    }

    @Override
    public void onCode(int code) {
        if (code == 0) {
            try {
                this.jsInterface.activity.otp.checkUserOnline(json.getString("UserName"), new NetpassDateCallback(this));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Message msg = new Message();
            msg.arg1 = code;
            msg.what = 2021122802;
            this.jsInterface.activity.handler.sendMessage(msg);
        }
    }
}
