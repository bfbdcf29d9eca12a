/*
 * SDK callback that turns a certificate-authentication result into a handler message with what
 * 20171013 for MainActivity. onResult casts the result to AuthenticateInfo, and only the first
 * certificate in it is read. That certificate's fields go into a map, which is serialised to JSON
 * and sent as obj with arg1 0. A missing result also sends arg1 0, but with an empty string, while
 * onError sends arg1 1 with the mapped error code. Every path writes to the local event log and to
 * the remote error log before sending.
 */
package com.melvitix.mobilebank;

import android.os.Message;

import cn.com.lorvatix.sdk.hke.Callback;
import cn.com.lorvatix.sdk.hke.HKEException;
import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;
import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

import com.google.gson.Gson;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

class HkeAuthenticateCallback implements Callback {
    final MainActivity.MyJavaScriptInterface jsInterface;

    HkeAuthenticateCallback(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    public void handleAuthenticateInfo(AuthenticateInfo authenticateInfo) {
        // A null info, a null list and an empty list all count as having no certificate. Success
        // and this case share arg1 0 and differ only in obj, which is the empty string here.
        if ((authenticateInfo == null)
                || (authenticateInfo.getCertificates() == null)
                || (authenticateInfo.getCertificates().size() == 0)) {
            Message message = new Message();
            message.what = 20171013;
            message.arg1 = 0;
            message.obj = "";
            com.melvitix.util.PreferenceStore.logEvent("证书信息：没有证书", "MainActivity", "authenticateWithServerSignature");
            this.jsInterface.activity.doSendErrorLog("Certificate information:null .MainActivity.authenticateWithServerSignature");
            this.jsInterface.activity.handler.sendMessage(message);
            return;
        }
        CFCACertificate certInfo = authenticateInfo.getCertificates().get(0);
        Message message = new Message();
        message.what = 20171013;
        message.arg1 = 0;
        Gson gson = new Gson();
        Map<String, String> certMap = new HashMap<>();
        certMap.put("SerialNumber", certInfo.getSerialNumber());
        certMap.put("SubjectDN", certInfo.getSubjectDN());
        certMap.put("IssuerDN", certInfo.getIssuerDN());
        certMap.put("SubjectCN", certInfo.getSubjectCN());
        // Dates are formatted in the device's default time zone with the pattern year-month-day
        // hours:minutes:seconds.
        certMap.put("NotBefore", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(certInfo.getNotBefore()));
        certMap.put("NotAfter", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(certInfo.getNotAfter()));
        certMap.put("ContentBase64", certInfo.getContentBase64());
        // Passing HashMap.class makes Gson write a flat JSON object with the seven string fields.
        // The same map is serialised twice more below, once for each log.
        message.obj = gson.toJson(certMap, HashMap.class);
        com.melvitix.util.PreferenceStore.logEvent("证书信息：" + gson.toJson(certMap, HashMap.class), "MainActivity", "authenticateWithServerSignature");
        this.jsInterface.activity.doSendErrorLog("Certificate information:" + gson.toJson(certMap, HashMap.class) + ".MainActivity.authenticateWithServerSignature");
        jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onError(HKEException e) {
        Message message = new Message();
        message.what = 20171013;
        message.arg1 = 1;
        com.melvitix.util.PreferenceStore.logEvent("错误信息：" + e, "MainActivity", "authenticateWithServerSignature");
        this.jsInterface.activity.doSendErrorLog("error message:" + e + ".MainActivity.authenticateWithServerSignature");
        message.obj = this.jsInterface.getErrorCode(e);
        this.jsInterface.activity.handler.sendMessage(message);
    }

    @Override
    public void onResult(Object result) {
        handleAuthenticateInfo((AuthenticateInfo) result);
    }
}
