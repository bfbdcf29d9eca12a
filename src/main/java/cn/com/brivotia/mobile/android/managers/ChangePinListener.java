/*
 * Completes TokenManager.changePIN after the old PIN has been checked. verifyPIN calls
 * handleResult here, and only a "000000" result leads to the token action's three-argument
 * changePIN. The caller gets one Result per call: the verification success itself, IE1012 when the
 * change fails, or the unchanged verification failure.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

class ChangePinListener implements Result.ResultListener{

    final TokenManager manager;
    final String userId;
    final String oldPin;
    final String newPin;
    final Result.ResultListener listener;

    ChangePinListener(TokenManager manager, String userID, String oldPin, String newPin, Result.ResultListener l) {
        this.manager = manager;
        this.userId = userID;
        this.oldPin = oldPin;
        this.newPin = newPin;
        this.listener = l;
    }

    @Override
    public void handleResult(Result result) {
        //前置操作PIN码输入正确
        if(TextUtils.equals("000000",result.getResultID())){
            // On success the original verification Result object is forwarded rather than a new
            // one.
            if (this.manager.imsTokenAction.changePIN(this.userId, this.oldPin, this.newPin)) {
                listener.handleResult(result);
            } else {
                IMSSdk.mLogger.log(Level.SEVERE, "修改PIN失败:", new String[]{this.userId,
                        String.valueOf(IMSError.errCode), IMSError.errMessage, IMSError.errDetail});
                listener.handleResult(new Result("IE1012"));
            }
        }else{
            listener.handleResult(result);
        }
    }
}
