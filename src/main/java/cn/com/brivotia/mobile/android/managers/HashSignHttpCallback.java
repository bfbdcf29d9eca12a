/*
 * Completes the collaborative branch of SignManager.doHashSign. Once the server has answered
 * getSignedValNew.do, the stored request inputs and the reply go to collaborativeSignResult, and
 * the finished Result goes to the caller.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface.NetworkCallback;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class HashSignHttpCallback implements NetworkCallback {

    final SignManager           owner;
    final Result.ResultListener listener;
    /**
     * userId, pin, data and signContainerType are kept from the request because
     * collaborativeSignResult needs them again together with the reply.
     */
    final String                userId;
    final String                pin;
    final byte[]                data;
    final int                   signContainerType;

    HashSignHttpCallback(SignManager owner, Result.ResultListener listener, String userId, String pin, byte[] data, int signContainerType) {
        this.owner = owner;
        this.listener = listener;
        this.userId = userId;
        this.pin = pin;
        this.data = data;
        this.signContainerType = signContainerType;
    }

    public void handleResponse(@NonNull JSONObject json) {
        // This class adds no checks of its own; everything the reply means is decided by
        // collaborativeSignResult.
        listener.handleResult(owner.imsSignAction.collaborativeSignResult(userId, pin, data, signContainerType, json));
    }

    @Override
    public void onFailed(@NonNull String msg) {
        // A network failure is reported as IE1007, the same ID doHashSign returns when local
        // signing yields nothing, so callers cannot tell the two apart by ID.
        Result result = new Result("IE1007", msg);
        listener.handleResult(result);
        IMSSdk.mLogger.log(Level.SEVERE, "签名失败:".concat(msg));
    }

    @Override
    public void onSucceed(@NonNull Object result) {
        // A success value that is not a JSONObject throws ClassCastException here.
        handleResponse((JSONObject) result);
    }
}
