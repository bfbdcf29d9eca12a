/*
 * Gates plain-data signing on PIN verification: SignManager.sign gives this to
 * CertManager.verifyPIN, and only a 000000 result continues into doSign with the stored arguments.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;

class VerifyPinCallback implements Result.ResultListener {

    final SignManager           owner;
    final String                userId;
    final String                pin;
    final byte[]                data;
    final int                   signContainerType;
    final Result.ResultListener listener;

    VerifyPinCallback(SignManager owner, String userId, String pin, byte[] data, int signContainerType, Result.ResultListener listener) {
        this.owner = owner;
        this.userId = userId;
        this.pin = pin;
        this.data = data;
        this.signContainerType = signContainerType;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            // The original listener is forwarded, so the final signing Result reaches the first
            // caller.
            owner.doSign(userId, pin, data, signContainerType, listener);
        } else {
            // A failed PIN result goes back unchanged and is not logged.
            listener.handleResult(result);
        }
    }
}
