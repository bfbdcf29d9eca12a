/*
 * Generates a one-time password after TokenManager.getOTP's PIN check. When verifyPIN reports
 * "000000", the stored arguments go to the token action's seven-argument getOTP, and the code is
 * returned in the success result's description.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;

class OtpListener implements  Result.ResultListener{

    final TokenManager manager;
    final String userId;
    final String pin;
    final String seedId;
    final long time;
    final String challenge;
    final int digits;
    final int period;
    final Result.ResultListener listener;

    /**
     * appID is stored in seedId, otpLength in digits and cycleTime in period, and they are
     * forwarded to getOTP in that position.
     */
    OtpListener(TokenManager manager, String userID, String pin, String appID,
                long time, String challenge, int otpLength,
                int cycleTime, Result.ResultListener l) {
        this.manager = manager;
        this.userId = userID;
        this.pin = pin;
        this.seedId = appID;
        this.time = time;
        this.challenge = challenge;
        this.digits = otpLength;
        this.period = cycleTime;
        this.listener = l;
    }

    @Override
    public void handleResult(Result result) {

        if(TextUtils.equals("000000",result.getResultID())){
            String otp = this.manager.imsTokenAction.getOTP(this.userId, this.pin, this.seedId, this.time, this.challenge, this.digits,
                    this.period);
            // A null or empty code gives IE1046. Otherwise setResultDesc alters the verification
            // Result, which is reused, so the caller reads the OTP from its description.
            if (!TextUtils.isEmpty(otp)) {
                result.setResultDesc(otp);
                this.listener.handleResult(result);
            } else {
                this.listener.handleResult(new Result("IE1046"));
            }
        }else{
            this.listener.handleResult(result);
        }
    }
}
