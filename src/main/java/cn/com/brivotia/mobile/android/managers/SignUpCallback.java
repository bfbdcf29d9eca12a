/*
 * Delivers the outcome of the request that UserManager.signUp posts. A JSON reply goes through
 * IMSUserAction.handleSignResult to become a Result. A transport failure becomes a Result with its
 * own code, separate from the add-user and sign-code callbacks. Either one is passed to the
 * caller's listener.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class SignUpCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    /**
     * Used only to reach imsUserAction, the same instance that built the sign-up parameters.
     */
    final UserManager manager;

    SignUpCallback(UserManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void handleSignUpResponse(@NonNull JSONObject jsonObject) {
        Result result = manager.imsUserAction.handleSignResult(jsonObject);
        listener.handleResult(result);
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1026", msg);
        // Calling the listener before logging means an exception from the listener skips the log
        // entry.
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "用户签约失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object obj) {
        // Assumes a JSONObject payload; any other type throws ClassCastException.
        handleSignUpResponse((JSONObject) obj);
    }
}
