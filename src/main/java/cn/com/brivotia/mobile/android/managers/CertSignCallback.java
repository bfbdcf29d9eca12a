/*
 * Continues a certificate-based QR login: when SignManager.sign finishes, a signature is passed on
 * to QRManager.doQRLogin, and any other outcome goes straight to the caller's listener and is
 * logged.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.logging.Level;

class CertSignCallback implements Result.ResultListener {

    final QRManager             owner;
    /**
     * qrLoginByCert fills this with the sign container type, and doQRLogin receives it plus one as
     * its server call state.
     */
    final int                   attempt;
    final String                userId;
    final String[]              certInfo;
    final Result.ResultListener listener;

    CertSignCallback(QRManager owner, int attempt, String userId, String[] certInfo, Result.ResultListener listener) {
        this.owner = owner;
        this.attempt = attempt;
        this.userId = userId;
        this.certInfo = certInfo;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        // 000000 is the success ID used across these managers; on success the description carries
        // the signed data, not a message.
        if (TextUtils.equals("000000", result.getResultID())) {
            String signedData = result.getResultDesc();
            owner.doQRLogin(userId, certInfo, signedData, attempt + 1, listener);
        } else {
            listener.handleResult(result);
            IMSSdk.mLogger.log(Level.SEVERE, "二维码登录失败:".concat(result.toString()));
        }
    }
}
