/*
 * Delivers the outcome of the online-status request that UserManager.getStatusOnLine posts. A JSON
 * reply is turned into a Result by the manager's IMSUserAction through handleStatusResult. A
 * transport failure becomes a fixed-code Result. Either Result is passed to the caller's listener.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class UserStatusCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    /**
     * Provides the manager's imsUserAction, the same instance that built the status request
     * parameters.
     */
    final UserManager manager;

    UserStatusCallback(UserManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void handleStatusResponse(@NonNull JSONObject jsonObject) {
        Result result = manager.imsUserAction.handleStatusResult(jsonObject);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1049", msg);
        // Because the listener runs before the log call, an exception it throws leaves the failure
        // unlogged.
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "用户状态获取失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object obj) {
        // The payload must be a JSONObject; anything else throws ClassCastException and the
        // listener is not called.
        handleStatusResponse((JSONObject) obj);
    }
}
