/*
 * Delivers the outcome of the request that UserManager.unLockUser posts. It keeps the target
 * user's id, because the reply handler needs that id as well as the JSON. IMSUserAction.unlockUser
 * turns the two into a Result for the caller's listener. A transport failure gives a fixed-code
 * Result instead.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class UnlockUserCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final UserManager manager;
    /**
     * Captured when the request is sent and passed with the reply to imsUserAction.unlockUser,
     * since the listener path gets no other record of which user the request was for.
     */
    final String userId;

    UnlockUserCallback(UserManager manager, Result.ResultListener listener, String userId) {
        this.manager = manager;
        this.listener = listener;
        this.userId = userId;
    }

    public void handleUnlockUserResponse(@NonNull JSONObject jsonObject) {
        Result result = manager.imsUserAction.unlockUser(userId, jsonObject);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1049", msg);
        // The listener is notified before the log call, so a throwing listener prevents the log
        // entry.
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "用户解锁失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object obj) {
        // A payload that is not a JSONObject throws ClassCastException here.
        handleUnlockUserResponse((JSONObject) obj);
    }
}
