/*
 * Turns the outcome of the PC-binding POST into a Result for the caller's listener: a success is
 * parsed by the manager's shared IMSOSLoginAction, and a failure gets a fixed error code and is
 * logged after the listener has been told.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class BindCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final OSLoginManager manager;

    BindCallback(OSLoginManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        // Throws ClassCastException if the success payload is anything other than a JSONObject.
        handleResponse((JSONObject) response);
    }

    @Override
    public void onFailed(@NonNull String message) {
        Result result = new Result("IE1037", message);
        listener.handleResult(result);

        IMSSdk.mLogger.log(Level.SEVERE, "绑定PC失败:".concat(message));
    }

    public void handleResponse(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsOSLoginAction.parseResponse(jsonObject));
    }
}
