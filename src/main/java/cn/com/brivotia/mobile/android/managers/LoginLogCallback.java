/*
 * Turns the outcome of the login-log POST into a Result: a success is parsed into the log list by
 * the manager's IMSOSLoginAction, and a failure becomes a Result with a fixed error code that is
 * delivered to the listener and then logged at SEVERE level.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class LoginLogCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final OSLoginManager manager;

    LoginLogCallback(OSLoginManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        handleResponse((JSONObject) response);
    }

    @Override
    public void onFailed(@NonNull String message) {
        // The raw network message is passed as the Result's second argument, so the listener sees
        // the transport's own wording.
        Result result = new Result("IE1043", message);
        listener.handleResult(result);

        IMSSdk.mLogger.log(Level.SEVERE, "获取Log失败:".concat(message));
    }

    public void handleResponse(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsOSLoginAction.parseLogList(jsonObject));
    }
}
