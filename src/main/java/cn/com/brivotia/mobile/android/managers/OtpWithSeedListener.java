/*
 * Generates a one-time password for a given seed after TokenManager.getOTPWithSeed's PIN check.
 * That check goes through verifyPINWithID, so it looks only at the user and PIN. On "000000" the
 * eight-argument getOTP is called, and its code is written into the success result's description.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;

class OtpWithSeedListener implements Result.ResultListener{

    final TokenManager manager;
    final String userId;
    final String pin;
    final String appId;
    final String seedId;
    final long time;
    final String challenge;
    final int digits;
    final int period;
    final Result.ResultListener listener;

    OtpWithSeedListener(TokenManager manager, String userID, String pin, String appID, String identifyID,  long time,
                        String challenge, int otpLength,
                        int cycleTime, Result.ResultListener l) {
        this.manager = manager;
        this.userId = userID;
        this.pin = pin;
        this.appId = appID;
        this.seedId = identifyID;
        this.time = time;
        this.challenge = challenge;
        // digits and period hold otpLength and cycleTime as passed, and they are handed to getOTP
        // unchanged.
        this.digits = otpLength;
        this.period = cycleTime;
        this.listener = l;
    }

    @Override
    public void handleResult(Result result) {
        if(TextUtils.equals("000000",result.getResultID())){
            // getOTP takes the seed id (getOTPWithSeed's deviceID, kept in appId) before the PIN,
            // then the app id (identifyID, kept in seedId).
            String otp = this.manager.imsTokenAction.getOTP(this.userId, this.appId, this.pin, this.seedId, this.time, this.challenge, this.digits, this.period);
            // A null or empty code replaces the result with IE1046. Otherwise the same
            // verification Result object, now carrying the code, reaches the caller.
            if (!TextUtils.isEmpty(otp)) {
                result.setResultDesc(otp);
                listener.handleResult(result);
            } else {
                listener.handleResult(new Result("IE1046"));
            }
        }else{
            listener.handleResult(result);
        }
    }
}
