/*
 * Completes the collaborative branch of SignManager.doSign. Once the server has answered
 * getSignedValNew.do, the stored request inputs and the reply are handed to
 * collaborativeSignResult, and its Result goes to the caller.
 */
package cn.com.brivotia.mobile.android.managers;

import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.net.NetworkInterface.NetworkCallback;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

import org.json.JSONObject;

class SignHttpCallback implements NetworkCallback {

    final SignManager           owner;
    final Result.ResultListener listener;
    /**
     * These four values are kept from the original request because collaborativeSignResult needs
     * them again alongside the server reply.
     */
    final String                userId;
    final String                pin;
    final byte[]                data;
    final int                   signContainerType;

    SignHttpCallback(SignManager owner, Result.ResultListener listener, String userId, String pin, byte[] data, int signContainerType) {
        this.owner = owner;
        this.listener = listener;
        this.userId = userId;
        this.pin = pin;
        this.data = data;
        this.signContainerType = signContainerType;
    }

    public void handleResponse(@NonNull JSONObject json) {
        // No checks happen here; the meaning of the reply is decided entirely by
        // collaborativeSignResult.
        listener.handleResult(owner.imsSignAction.collaborativeSignResult(userId, pin, data, signContainerType, json));
    }

    @Override
    public void onFailed(@NonNull String msg) {
        // A network failure is reported as IE1007, the same ID doSign returns when local signing
        // yields nothing.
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
