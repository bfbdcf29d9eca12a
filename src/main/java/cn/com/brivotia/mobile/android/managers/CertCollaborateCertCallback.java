/*
 * Receives the server's reply to the last request of the server-assisted issuance chain, which
 * CertManager.collaborateCert posts, and keeps the certificate id and PIN until then. A success
 * reply is passed with them to importCollabCert, and that Result goes straight to the listener. A
 * network failure reports IE1028 with the reason and logs it at SEVERE.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.logging.Level;

import org.json.JSONObject;

class CertCollaborateCertCallback implements NetworkInterface.NetworkCallback {
    final CertManager manager;
    final ResultListener listener;
    final String certId;
    final String pin;

    CertCollaborateCertCallback(CertManager manager, ResultListener listener, String certId, String pin) {
        this.manager = manager;
        this.listener = listener;
        this.certId = certId;
        this.pin = pin;
    }

    @Override
    public void onSucceed(@NonNull Object result) {
        // The cast assumes the network layer delivers a JSONObject; any other type throws
        // ClassCastException here.
        onResponse((JSONObject) result);
    }

    public void onResponse(@NonNull JSONObject response) {
        listener.handleResult(manager.imsCertAction.importCollabCert(certId, pin, response));
    }

    @Override
    public void onFailed(@NonNull String reason) {
        Result result = new Result("IE1028", reason);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:".concat(reason));
    }
}
