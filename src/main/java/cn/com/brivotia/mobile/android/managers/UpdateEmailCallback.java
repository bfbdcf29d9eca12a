/*
 * Delivers the outcome of the request that UserManager.updateUserEmail posts. The user id is held
 * from the time the request is made and passed with the JSON reply to
 * IMSUserAction.handleEmailResult. That call builds the Result given to the caller's listener. A
 * transport failure yields a fixed-code Result instead.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class UpdateEmailCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final UserManager manager;
    /**
     * The user the email update was sent for; the reply handler receives it alongside the JSON
     * because the callback carries no other link back to the request.
     */
    final String userId;

    UpdateEmailCallback(UserManager manager, Result.ResultListener listener, String userId) {
        this.manager = manager;
        this.listener = listener;
        this.userId = userId;
    }

    public void handleUpdateEmailResponse(@NonNull JSONObject jsonObject) {
        Result result = manager.imsUserAction.handleEmailResult(userId, jsonObject);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1049", msg);
        // Listener first, log second: an exception from the listener leaves the failure unlogged.
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "用户信息更新失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object obj) {
        // The cast requires a JSONObject payload; any other type throws ClassCastException.
        handleUpdateEmailResponse((JSONObject) obj);
    }
}
