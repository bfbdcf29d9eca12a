/*
 * Turns the outcome of the push-ID POST into a Result: a success is parsed by the manager's
 * IMSOSLoginAction.parsePushId, and a failure is wrapped with a fixed error code, sent to the
 * listener, then logged at SEVERE level.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class PushIdCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final OSLoginManager manager;

    PushIdCallback(OSLoginManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        handleResponse((JSONObject) response);
    }

    @Override
    public void onFailed(@NonNull String message) {
        // On failure parsePushId is never called, so the listener gets only the error code and the
        // network message.
        Result result = new Result("IE1039", message);
        listener.handleResult(result);

        IMSSdk.mLogger.log(Level.SEVERE, "获取密PushID失败:".concat(message));
    }

    public void handleResponse(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsOSLoginAction.parsePushId(jsonObject));
    }
}
