/*
 * Turns the outcome of the PC-list POST into a Result: a success is parsed by the manager's
 * IMSOSLoginAction.parsePcList, and a failure is wrapped with a fixed error code, sent to the
 * listener, then logged at SEVERE level.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class PcListCallback implements NetworkInterface.NetworkCallback {

    final Result.ResultListener listener;
    final OSLoginManager manager;

    PcListCallback(OSLoginManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        // Throws ClassCastException if the success payload is not a JSONObject.
        handleResponse((JSONObject) response);
    }

    @Override
    public void onFailed(@NonNull String message) {
        Result result = new Result("IE1040", message);
        listener.handleResult(result);

        IMSSdk.mLogger.log(Level.SEVERE, "获取密PCList失败:".concat(message));
    }

    /**
     * Reached from onSucceed; the listener receives parsePcList's Result unchanged.
     */
    public void handleResponse(@NonNull JSONObject jsonObject) {
        listener.handleResult(manager.imsOSLoginAction.parsePcList(jsonObject));
    }
}
