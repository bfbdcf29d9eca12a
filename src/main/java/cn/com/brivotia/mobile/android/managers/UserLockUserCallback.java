/*
 * Delivers the outcome of the request that UserManager.lockUser posts. The target user id is kept
 * so IMSUserAction.lockUser can combine it with the JSON reply into a Result for the caller's
 * listener. A transport failure produces a Result with a fixed code instead.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class UserLockUserCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final UserManager manager;
    /**
     * Set from lockUser's argument and handed with the reply to imsUserAction.lockUser, tying the
     * server answer back to one user.
     */
    final String userId;

    UserLockUserCallback(UserManager manager, Result.ResultListener listener, String userId) {
        this.manager = manager;
        this.listener = listener;
        this.userId = userId;
    }

    public void handleLockUserResponse(@NonNull JSONObject jsonObject) {
        Result result = manager.imsUserAction.lockUser(userId, jsonObject);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1027", msg);
        // The listener is called before logging, so a throwing listener skips the log entry.
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "用户锁定失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object obj) {
        // Any non-JSONObject payload throws ClassCastException before the listener is called.
        handleLockUserResponse((JSONObject) obj);
    }
}
