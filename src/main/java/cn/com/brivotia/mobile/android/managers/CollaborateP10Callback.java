/*
 * Bridges the second and third steps of the collaborative flow. A successful signing reply is
 * passed, with the stored user ID, PIN and listener, to collaborateCert, which posts the
 * certificate request. No Result is delivered here on success.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class CollaborateP10Callback implements NetworkInterface.NetworkCallback {
    final CertAndTokenManager manager;
    final String userId;
    final String pin;
    final Result.ResultListener listener;

    CollaborateP10Callback(
            CertAndTokenManager manager, String userId, String pin, Result.ResultListener listener) {
        this.manager = manager;
        this.userId = userId;
        this.pin = pin;
        this.listener = listener;
    }

    public void handleResponse(@NonNull JSONObject json) {
        manager.collaborateCert(userId, pin, json, listener);
    }

    @Override
    public void onFailed(@NonNull String err) {
        // On failure the chain stops here, and the listener gets IE1028 with the error message.
        Result result = new Result("IE1028", err);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "协同P10失败:".concat(err));
    }
    @Override
    public void onSucceed(@NonNull Object object) {
        // The cast requires the network layer to deliver a JSONObject on success.
        handleResponse((JSONObject) object);
    }
}
