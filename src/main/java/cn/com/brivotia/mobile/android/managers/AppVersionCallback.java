/*
 * Delivers the outcome of the app version check. A successful JSON reply is interpreted by the
 * manager's IMSAppAction.checkAppVersion, and its Result goes to the listener. A network failure
 * becomes a Result with code IE1041 that carries the error text.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class AppVersionCallback implements NetworkInterface.NetworkCallback {
    final AppManager manager;
    final Result.ResultListener listener;

    AppVersionCallback(AppManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    public void handleResponse(@NonNull JSONObject json) {
        listener.handleResult(manager.imsAppAction.checkAppVersion(json));
    }

    @Override
    public void onFailed(@NonNull String err) {
        Result result = new Result("IE1041", err);
        listener.handleResult(result);
        // The listener is notified before the failure is logged.
        IMSSdk.mLogger.log(Level.SEVERE, "检查APP版本失败:".concat(err));
    }
    @Override
    public void onSucceed(@NonNull Object object) {
        // The cast assumes the network layer passes a JSONObject on success; any other type throws
        // ClassCastException.
        handleResponse((JSONObject) object);
    }
}
