/*
 * Continues a one-time-password QR login: when TokenManager.getOTP succeeds, the code in the
 * result description is sent through QRManager.doQRLogin, and otherwise the failure is reported
 * and logged.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

class TokenLoginCallback implements Result.ResultListener {

    final QRManager             owner;
    final String                userId;
    final String[]              certInfo;
    final Result.ResultListener listener;

    TokenLoginCallback(QRManager owner, String userId, String[] certInfo, Result.ResultListener listener) {
        this.owner = owner;
        this.userId = userId;
        this.certInfo = certInfo;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            String otp = result.getResultDesc();
            // The token path always passes 0 as the server call state, while the certificate path
            // passes CertSignCallback's attempt plus one.
            owner.doQRLogin(userId, certInfo, otp, 0, listener);
        } else {
            listener.handleResult(result);
            IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:".concat(result.toString()));
        }
    }
}
