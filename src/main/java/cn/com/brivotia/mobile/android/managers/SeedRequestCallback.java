/*
 * Receives the network reply to TokenManager.requestSeed's post to /otp/getOptKey.action and turns
 * it into one Result for the caller. A failure becomes IE1030 carrying the network message. A
 * success passes the response JSON, with the stored user and PIN, to the token action's
 * requestSeed, and that Result is forwarded.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class SeedRequestCallback implements NetworkInterface.NetworkCallback{

final TokenManager manager;
    final Result.ResultListener listener;
    final String userId;
    final String pin;

    SeedRequestCallback(TokenManager manager, Result.ResultListener listener, String userId, String pin) {
        this.manager = manager;
        this.listener = listener;
        this.userId = userId;
        this.pin = pin;
    }

    @Override
    public void onFailed(@NonNull String msg) {
        Result result = new Result("IE1030", msg);
        this.listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "申请种子失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object response) {
        // The cast requires the network layer to deliver a JSONObject; any other type throws
        // ClassCastException here.
        this.handleSeedResponse((JSONObject) response);
    }

    public void handleSeedResponse(@NonNull JSONObject json){
        Result result = this.manager.imsTokenAction.requestSeed(this.userId, this.pin, json);
        this.listener.handleResult(result);
    }
}
