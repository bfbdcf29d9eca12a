/*
 * Receives the network reply to TokenManager.getStatusOnLine's post to /user/getUserState.do and
 * delivers one Result to the caller.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class TokenStatusCallback implements NetworkInterface.NetworkCallback{

    final TokenManager manager;
    final Result.ResultListener listener;

    TokenStatusCallback(TokenManager manager, Result.ResultListener listener) {
        this.manager = manager;
        this.listener = listener;
    }


    @Override
    public void onFailed(@NonNull String err) {
        // A network failure gives IE1029, distinct from the IE1030 used by the seed callbacks,
        // with the error text as description. The caller is told before the log line is written.
        Result result = new Result("IE1029", err);
        this.listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "获取状态失败:".concat(err));
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        // The response must be a JSONObject, or the cast throws ClassCastException.
        this.handleStatusResponse((JSONObject) response);
    }

    //将服务端返回的状态转换为结果并回调
    public void handleStatusResponse(@NonNull JSONObject json){
        Result result =  this.manager.imsTokenAction.getNetPassState(json);
        this.listener.handleResult(result);
    }
}
