/*
 * SDK callback for a random-number request that reports back to MainActivity through handler
 * message 20171013. It keeps the user name, identity type, identity number, phone number and
 * device ID only to build a text description for the remote error log. onResult casts the result
 * to String and sends it as obj with arg1 0. onError sends arg1 1 with the code from getErrorCode.
 * Both paths log locally and remotely before posting the message.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import cn.com.lorvatix.sdk.hke.Callback;
import cn.com.lorvatix.sdk.hke.HKEException;

class HkeRandomCallback implements Callback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    private final String userName;

    private final String identityTypeCode;

    private final String identityNumber;

    private final String phoneNumber;

    private final String deviceID;

    HkeRandomCallback(MainActivity.MyJavaScriptInterface jsInterface, String userName, String identityTypeCode, String identityNumber, String phoneNumber, String deviceID) {
        this.jsInterface = jsInterface;
        this.userName = userName;
        this.identityTypeCode = identityTypeCode;
        this.identityNumber = identityNumber;
        this.phoneNumber = phoneNumber;
        this.deviceID = deviceID;
    }

    public void handleRandom(String random) {
        StringBuilder requestParams = new StringBuilder();
        // Each field becomes "key:value;", giving for example
        // userName:A;identityTypeCode:01;identityNumber:X;phoneNumber:Y;deviceID:Z;. A null field
        // is appended as the text null.
        requestParams.append("userName:" + this.userName + ";")
                .append("identityTypeCode:" + this.identityTypeCode + ";")
                .append("identityNumber:" + this.identityNumber + ";")
                .append("phoneNumber:" + this.phoneNumber + ";")
                .append("deviceID:" + this.deviceID + ";");
        Message message = new Message();
        message.what = 20171013;
        message.arg1 = 0;
        message.obj = random;
        com.melvitix.util.PreferenceStore.logEvent("随机数：" + random, "MainActivity", "requestHKEServerRandom");
        this.jsInterface.activity.doSendErrorLog("random number:" + random + "info:" + requestParams.toString() + ".MainActivity.requestHKEServerRandom");
        jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onError(HKEException e) {
        StringBuilder requestParams = new StringBuilder();
        requestParams.append("userName:" + this.userName + ";")
                .append("identityTypeCode:" + this.identityTypeCode + ";")
                .append("identityNumber:" + this.identityNumber + ";")
                .append("phoneNumber:" + this.phoneNumber + ";")
                .append("deviceID:" + this.deviceID + ";");
        // Here arg1 is set after the logging calls, but the message is only sent at the end, so
        // the handler sees the same arg1 1 either way.
        Message message = new Message();
        message.what = 20171013;
        com.melvitix.util.PreferenceStore.logEvent("错误信息：" + e, "MainActivity", "requestHKEServerRandom");
        this.jsInterface.activity.doSendErrorLog("error message:" + e + "info:" + requestParams.toString() + ".MainActivity.requestHKEServerRandom");
        message.arg1 = 1;
        message.obj = this.jsInterface.getErrorCode(e);
        this.jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onResult(Object result) {
        handleRandom((String) result);
    }
}
