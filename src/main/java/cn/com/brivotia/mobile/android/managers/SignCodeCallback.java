/*
 * Delivers the outcome of the request that UserManager.getSignCode(userId, signCodeType,
 * codeService, listener) posts to refreshCode.do. A JSON reply is parsed by the manager's
 * IMSUserAction into a Result. A transport failure becomes a fixed-code Result. Either one goes to
 * the caller's listener.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class SignCodeCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    /**
     * Gives access to the manager's imsUserAction, which parses the reply with the same state that
     * built the request.
     */
    final UserManager manager;

    SignCodeCallback(UserManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void handleSignCodeResponse(@NonNull JSONObject jsonObject) {
        Result result = manager.imsUserAction.handleSignCodeResult(jsonObject);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1007", msg);
        // The listener is notified first; if it throws, the failure is not logged.
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "获取签约码失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object obj) {
        // Any non-JSONObject payload throws ClassCastException here, before the listener is
        // reached.
        handleSignCodeResponse((JSONObject) obj);
    }
}
