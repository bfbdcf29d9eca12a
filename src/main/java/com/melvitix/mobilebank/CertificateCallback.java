/*
 * Receives the certificate SDK's download result and forwards it to the activity's handler as a
 * message, with success or failure marked in arg1. onResult casts the result and hands it to
 * onCertificateReceived, which flattens the certificate fields into a JSON object. onError sends
 * the JavaScript interface's error code instead. Each path also passes the outcome to
 * PreferenceStore.logEvent and the activity's doSendErrorLog before the message goes out.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import cn.com.lorvatix.sdk.hke.Callback;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import com.melvitix.util.PreferenceStore;
import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

class CertificateCallback implements Callback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    CertificateCallback(MainActivity.MyJavaScriptInterface javaScriptInterface) {
        this.jsInterface = javaScriptInterface;
    }

    public void onCertificateReceived(CFCACertificate certificate) {
        Message message = new Message();
        message.what = 20171013;
        // arg1 is 0 here and 1 in onError. The what value is shared with SignatureCallback, so the
        // handler receives both flows under one code.
        message.arg1 = 0;
        Gson gson = new Gson();
        Map map = new HashMap();
        map.put("SerialNumber", certificate.getSerialNumber());
        map.put("SubjectDN", certificate.getSubjectDN());
        map.put("IssuerDN", certificate.getIssuerDN());
        map.put("SubjectCN", certificate.getSubjectCN());
        map.put("NotBefore", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(certificate.getNotBefore()));
        map.put("NotAfter", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(certificate.getNotAfter()));
        map.put("ContentBase64", certificate.getContentBase64());
        message.obj = gson.toJson(map, HashMap.class);
        this.jsInterface.activity.doSendErrorLog("MainActivity.downloadYZTCertificate.Certificate message:" + gson.toJson(map, HashMap.class));
        PreferenceStore.logEvent("Certificate information:" + gson.toJson(map, HashMap.class), "MainActivity", "downloadYZTCertificate");
        this.jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onError(HKEException exception) {
        Message message = new Message();
        message.what = 20171013;
        message.arg1 = 1;
        message.obj = this.jsInterface.getErrorCode(exception);
        PreferenceStore.logEvent("错误信息：" + exception, "MainActivity", "downloadYZTCertificate");
        this.jsInterface.activity.doSendErrorLog("error message:" + exception + ".MainActivity.downloadYZTCertificate");
        this.jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onResult(Object result) {
        // The SDK result must be a CFCACertificate, otherwise the cast throws ClassCastException.
        onCertificateReceived((CFCACertificate) result);
    }
}
