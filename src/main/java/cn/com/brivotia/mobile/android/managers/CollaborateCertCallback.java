/*
 * Receives the server's reply to the last request of the collaborative certificate flow. It passes
 * that reply to the action's importCollabCert, together with the user ID and PIN captured when the
 * request was made. The import's Result goes to the listener.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class CollaborateCertCallback implements NetworkInterface.NetworkCallback {
    final CertAndTokenManager manager;
    final Result.ResultListener listener;
    final String userId;
    final String pin;

    CollaborateCertCallback(
            CertAndTokenManager manager, Result.ResultListener listener, String userId, String pin) {
        this.manager = manager;
        this.listener = listener;
        this.userId = userId;
        this.pin = pin;
    }

    public void handleResponse(@NonNull JSONObject json) {
        Result result = manager.imsCertAndTokenAction.importCollabCert(userId, pin, json);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String err) {
        // Transport failures use code IE1028, the same code as the other certificate-flow
        // callbacks, so only the logged message names the failing step.
        Result result = new Result("IE1028", err);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "协同证书失败:".concat(err));
    }
    @Override
    public void onSucceed(@NonNull Object object) {
        // The cast requires the network layer to deliver a JSONObject on success.
        handleResponse((JSONObject) object);
    }
}
