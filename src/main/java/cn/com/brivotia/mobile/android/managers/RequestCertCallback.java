/*
 * Completes the single-post certificate request or update. The action imports the server's JSON
 * reply using the user ID and PIN captured at request time. Its Result, success or failure, goes
 * to the listener.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class RequestCertCallback implements NetworkInterface.NetworkCallback {
    final CertAndTokenManager manager;
    final Result.ResultListener listener;
    final String userId;
    final String pin;

    RequestCertCallback(
            CertAndTokenManager manager, Result.ResultListener listener, String userId, String pin) {
        this.manager = manager;
        this.listener = listener;
        this.userId = userId;
        this.pin = pin;
    }

    public void handleResponse(@NonNull JSONObject json) {
        // The import's Result is forwarded as is, with no check of the JSON made in this class.
        Result result = manager.imsCertAndTokenAction.importCertificate(
                userId, pin, json);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String err) {
        // A failure before any reply arrives as IE1028 and is logged as a certificate application
        // failure after the listener is notified.
        Result result = new Result("IE1028", err);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "申请证书失败:".concat(err));
    }
    @Override
    public void onSucceed(@NonNull Object object) {
        // The cast requires the network layer to deliver a JSONObject on success.
        handleResponse((JSONObject) object);
    }
}
