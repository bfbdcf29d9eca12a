/*
 * Turns the outcome of the device-registration POST into a Result: a success goes to
 * IMSOSLoginAction.registerDevice together with the account captured at construction, and a
 * failure becomes a Result with a fixed error code that reaches the listener before the error is
 * logged.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class DeviceRegisterCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final OSLoginManager manager;
    /**
     * User ID from deviceRegiste, kept so that registerDevice receives it alongside the server's
     * reply.
     */
    final String account;

    DeviceRegisterCallback(OSLoginManager manager, Result.ResultListener listener, String account) {
        this.manager = manager;
        this.listener = listener;
        this.account = account;
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        handleResponse((JSONObject) response);
    }

    @Override
    public void onFailed(@NonNull String message) {
        Result result = new Result("IE1043", message);
        listener.handleResult(result);

        IMSSdk.mLogger.log(Level.SEVERE, "设备注册失败:".concat(message));
    }

    public void handleResponse(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsOSLoginAction.registerDevice(account, jsonObject));
    }
}
