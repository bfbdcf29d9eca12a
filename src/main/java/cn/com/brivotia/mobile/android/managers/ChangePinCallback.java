/*
 * Continues changePIN after verifyPIN has checked the old PIN, and holds the id, the old PIN and
 * the new PIN until then. Only result "000000" leads to changePin; any other verification outcome,
 * such as IE1010 or IE1045, reaches the caller unchanged.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.logging.Level;

class ChangePinCallback implements ResultListener {
    final CertManager manager;
    final String certId;
    final String newPin;
    final String pin;
    final ResultListener listener;

    ChangePinCallback(CertManager manager, String certId, String pin, String newPin, ResultListener listener) {
        this.manager = manager;
        this.certId = certId;
        this.pin = pin;
        this.newPin = newPin;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            boolean pass = manager.imsCertAction.changePin(certId, pin, newPin);
            // On success the caller receives the verification Result itself. A refused change is
            // logged with IMSError's details and reported as IE1012.
            if (pass) listener.handleResult(result);
            else {
                IMSSdk.mLogger.log(Level.SEVERE, "修改PIN失败:",
                        new String[]{certId, String.valueOf(IMSError.errCode), IMSError.errMessage, IMSError.errDetail});
                listener.handleResult(new Result("IE1012"));
            }
        } else {
            listener.handleResult(result);
        }
    }
}
