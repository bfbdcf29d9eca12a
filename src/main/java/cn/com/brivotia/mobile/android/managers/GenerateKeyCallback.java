/*
 * Bridges the first and second steps of the collaborative flow. A successful key-generation reply
 * is forwarded, with the stored user ID and PIN, to collaborateP10. Failures end the chain with an
 * IE1028 Result.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class GenerateKeyCallback implements NetworkInterface.NetworkCallback {
    final CertAndTokenManager manager;
    final String userId;
    final String pin;
    final Result.ResultListener listener;

    GenerateKeyCallback(
            CertAndTokenManager manager, String userId, String pin, Result.ResultListener listener) {
        this.manager = manager;
        this.userId = userId;
        this.pin = pin;
        this.listener = listener;
    }

    public void handleResponse(@NonNull JSONObject json) {
        // The listener is passed along unchanged so that the final Result of the chain reaches the
        // original caller.
        manager.collaborateP10(userId, pin, json, listener);
    }

    @Override
    public void onFailed(@NonNull String err) {
        // The listener is notified before the failure is logged.
        Result result = new Result("IE1028", err);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "获取服务器公钥失败:".concat(err));
    }
    @Override
    public void onSucceed(@NonNull Object object) {
        handleResponse((JSONObject) object);
    }
}
