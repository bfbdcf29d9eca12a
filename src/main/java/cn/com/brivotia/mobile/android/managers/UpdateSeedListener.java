/*
 * Second stage of TokenManager.updateSeed, run when verifyPIN calls back. On "000000" it builds
 * the same parameters as requestSeed and posts them to /otp/updateOptKey.do, leaving the reply to
 * UpdateSeedCallback.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;

class UpdateSeedListener implements Result.ResultListener{

    final TokenManager manager;
    final String userId;
    final String pin;
    final Result.ResultListener listener;

    UpdateSeedListener(TokenManager manager, String userID, String pin, Result.ResultListener l) {
        this.manager = manager;
        this.userId = userID;
        this.pin = pin;
        this.listener = l;
    }

    @Override
    public void handleResult(Result result) {
        //前置操作PIN码输入正确
        if (TextUtils.equals("000000", result.getResultID())) {
            Map<String, String> params = this.manager.imsTokenAction.buildSeedRequestParams(this.userId, this.pin);
            // Null parameters mean no request is sent. The Result from the token action's
            // getResult() is reported instead, as TokenManager.requestSeed also does.
            if (params == null) {
                this.listener.handleResult(this.manager.imsTokenAction.getResult());
            } else {
                IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/otp/updateOptKey.do"), params, new UpdateSeedCallback(this));
            }
        }else{
            // Failed verification passes through, so no update request is made.
            this.listener.handleResult(result);
        }
    }
}
