/*
 * Delivers the outcome of the add-user request that UserManager.newUser posts. A JSON reply is
 * handed to the manager's IMSUserAction, which turns it into a Result. A transport failure becomes
 * a Result with a fixed code. Either Result then goes to the caller's listener.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class AddUserCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    /**
     * Its imsUserAction is the same instance that built the request parameters, so the reply is
     * parsed against the same state.
     */
    final UserManager manager;

    AddUserCallback(UserManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void handleAddUserResponse(@NonNull JSONObject jsonObject) {
        Result result = manager.imsUserAction.handleAddUserResult(jsonObject);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1007", msg);
        // The listener runs before the log call, so an exception thrown by the listener skips the
        // log entry.
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "用户添加失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object obj) {
        // The cast assumes the network layer delivers a JSONObject; any other type throws
        // ClassCastException and the listener is never called.
        handleAddUserResponse((JSONObject) obj);
    }
}
