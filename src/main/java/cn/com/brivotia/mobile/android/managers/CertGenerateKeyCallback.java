/*
 * Receives the reply to the key-generation request that CertManager.doGetCert posts when P10
 * generation is server-assisted, the first of three chained requests. The JSON reply is passed,
 * with the stored id and PIN, as collaborateP10's serverPubKey argument, and that method posts the
 * next request. A failure reports IE1028 with the reason and logs it.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.logging.Level;

import org.json.JSONObject;

class CertGenerateKeyCallback implements NetworkInterface.NetworkCallback {
    final CertManager manager;
    final String certId;
    final String pin;
    final ResultListener listener;

    CertGenerateKeyCallback(CertManager manager, String certId, String pin, ResultListener listener) {
        this.manager = manager;
        this.certId = certId;
        this.pin = pin;
        this.listener = listener;
    }

    @Override
    public void onSucceed(@NonNull Object result) {
        onResponse((JSONObject) result);
    }

    public void onResponse(@NonNull JSONObject response) {
        manager.collaborateP10(certId, pin, response, listener);
    }

    @Override
    public void onFailed(@NonNull String reason) {
        Result result = new Result("IE1028", reason);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:".concat(reason));
    }
}
