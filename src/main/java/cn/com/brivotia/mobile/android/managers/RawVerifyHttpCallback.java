/*
 * Carries the reply to SignManager.rawVerifyOnLine's HTTP post back to the caller's listener, so
 * either a server reply or a transport failure ends in one handleResult call.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface.NetworkCallback;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

/**
 * Reports the online raw verification reply through parseResponse.
 */
class RawVerifyHttpCallback implements NetworkCallback {

    final SignManager           owner;
    final Result.ResultListener listener;

    RawVerifyHttpCallback(SignManager owner, Result.ResultListener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    public void handleResponse(@NonNull JSONObject json) {
        // Parsing uses SignManager's IMSSignAction instance, which is why that field is
        // package-private.
        listener.handleResult(owner.imsSignAction.parseResponse(json));
    }

    @Override
    public void onFailed(@NonNull String msg) {
        // A transport failure is reported as IE1042, like the other verify callbacks, and is
        // logged after the listener is told.
        Result result = new Result("IE1042", msg);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "raw验签失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object result) {
        // A success value that is not a JSONObject throws ClassCastException here.
        handleResponse((JSONObject) result);
    }
}
