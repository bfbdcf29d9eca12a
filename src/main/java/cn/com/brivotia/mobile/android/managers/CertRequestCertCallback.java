/*
 * Handles the reply to the single-request issuance path, which CertManager.doGetCert posts to
 * requestCert.action or updateCert.action when P10 generation is not server-assisted. The reply is
 * imported with the stored id and PIN through importCertificate, and that Result goes straight to
 * the listener. A network failure reports IE1028 with the reason and logs it.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.logging.Level;

import org.json.JSONObject;

class CertRequestCertCallback implements NetworkInterface.NetworkCallback {
    final CertManager manager;
    final ResultListener listener;
    final String certId;
    final String pin;

    CertRequestCertCallback(CertManager manager, ResultListener listener, String certId, String pin) {
        this.manager = manager;
        this.listener = listener;
        this.certId = certId;
        this.pin = pin;
    }

    @Override
    public void onSucceed(@NonNull Object result) {
        onResponse((JSONObject) result);
    }

    public void onResponse(@NonNull JSONObject response) {
        listener.handleResult(manager.imsCertAction.importCertificate(certId, pin, response));
    }

    @Override
    public void onFailed(@NonNull String reason) {
        Result result = new Result("IE1028", reason);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "申请证书失败:".concat(reason));
    }
}
