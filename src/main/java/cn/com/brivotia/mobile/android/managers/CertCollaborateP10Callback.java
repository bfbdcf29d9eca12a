/*
 * Receives the reply to the P10 request that CertManager.collaborateP10 posts, and moves the
 * server-assisted issuance chain one step on. The JSON reply is passed with the stored id and PIN
 * to CertManager.collaborateCert, which posts the certificate request and reports to the same
 * listener. A failure ends the chain with IE1028 and a SEVERE log entry.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.logging.Level;

import org.json.JSONObject;

class CertCollaborateP10Callback implements NetworkInterface.NetworkCallback {
    final CertManager manager;
    final String certId;
    final String pin;
    final ResultListener listener;

    CertCollaborateP10Callback(CertManager manager, String certId, String pin, ResultListener listener) {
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
        // Nothing is reported here on success; the listener hears back from collaborateCert or its
        // callback.
        manager.collaborateCert(certId, pin, response, listener);
    }

    @Override
    public void onFailed(@NonNull String reason) {
        Result result = new Result("IE1028", reason);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "协同P10失败:".concat(reason));
    }
}
