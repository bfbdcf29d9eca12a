/*
 * Passes the certificate SDK's signing result to the activity's handler, under the same what code
 * as CertificateCallback.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import cn.com.lorvatix.sdk.hke.Callback;
import cn.com.lorvatix.sdk.hke.HKEException;

import com.melvitix.util.PreferenceStore;

class SignatureCallback implements Callback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    SignatureCallback(MainActivity.MyJavaScriptInterface javaScriptInterface) {
        this.jsInterface = javaScriptInterface;
    }

    public void onSignatureReceived(String value) {
        Message message = new Message();
        message.what = 20171013;
        // arg1 is 0 with the signature as obj here, and 1 with the error code from getErrorCode in
        // onError.
        message.arg1 = 0;
        message.obj = value;
        // The value goes to PreferenceStore.logEvent and doSendErrorLog before the message is
        // sent.
        PreferenceStore.logEvent("签名值：" + value, "MainActivity", "signCFCACertificate");
        this.jsInterface.activity.doSendErrorLog("Signature value:" + value + ".MainActivity.signCFCACertificate");
        this.jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onError(HKEException exception) {
        Message message = new Message();
        message.what = 20171013;
        message.arg1 = 1;
        message.obj = this.jsInterface.getErrorCode(exception);
        PreferenceStore.logEvent("错误信息：" + exception, "MainActivity", "signCFCACertificate");
        this.jsInterface.activity.doSendErrorLog("error message:" + exception + "MainActivity.signCFCACertificate");
        this.jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onResult(Object result) {
        // The SDK result must be a String, otherwise the cast throws ClassCastException.
        onSignatureReceived((String) result);
    }
}
