/*
 * Handles the reply to the getUserState.do request posted by CertManager.getStatusOnLine. A
 * success reply is turned into a Result by checkCertState and passed to the listener. A network
 * failure reports IE1029, not the IE1028 used by the issuance callbacks, with the reason as
 * description, and logs it.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.logging.Level;

import org.json.JSONObject;

class StatusCallback implements NetworkInterface.NetworkCallback {
    final CertManager manager;
    final ResultListener listener;

    StatusCallback(CertManager manager, ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public void onSucceed(@NonNull Object result) {
        onResponse((JSONObject) result);
    }

    public void onResponse(@NonNull JSONObject response) {
        listener.handleResult(manager.imsCertAction.checkCertState(response));
    }

    @Override
    public void onFailed(@NonNull String reason) {
        Result result = new Result("IE1029", reason);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:".concat(reason));
    }
}
