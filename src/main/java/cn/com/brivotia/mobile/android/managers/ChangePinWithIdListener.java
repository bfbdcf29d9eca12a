/*
 * Completes TokenManager.changePINWithID after the old PIN has been checked. verifyPINWithID
 * ignores the seed id and checks only the PIN, so seedId first matters in the four-argument
 * changePIN called here. Only a "000000" result triggers the change, and the caller then receives
 * that same result or IE1012. Any other verification result passes through untouched.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

class ChangePinWithIdListener implements Result.ResultListener{
    final TokenManager manager;
    final String userId;
    final String oldPin;
    final String seedId;
    final String newPin;
    final Result.ResultListener listener;

    ChangePinWithIdListener(TokenManager manager, String userID, String oldPin, String seedID, String newPin, Result.ResultListener l) {
        this.manager = manager;
        this.userId = userID;
        this.oldPin = oldPin;
        this.seedId = seedID;
        this.newPin = newPin;
        this.listener = l;
    }

    @Override
    public void handleResult(Result result) {
        //前置操作PIN码输入正确
        if(TextUtils.equals("000000",result.getResultID())){
            if(this.manager.imsTokenAction.changePIN( this.userId, this.oldPin, this.seedId, this.newPin)) {
                listener.handleResult(result);
            } else {
                // The failure is logged with the user id and IMSError's static code, message and
                // detail before IE1012 is reported.
                IMSSdk.mLogger.log(Level.SEVERE, "修改PIN失败:", new String[]{this.userId,
                        String.valueOf(IMSError.errCode), IMSError.errMessage, IMSError.errDetail});
                listener.handleResult(new Result("IE1012"));
            }
        }else{
            listener.handleResult(result);
        }
    }
}
