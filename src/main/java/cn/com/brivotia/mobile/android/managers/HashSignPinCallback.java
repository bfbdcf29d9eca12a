/*
 * Gates hash signing on PIN verification: SignManager.signHash passes this to
 * CertManager.verifyPIN, and only a 000000 result lets the request continue into doHashSign with
 * the same arguments and listener.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;

class HashSignPinCallback implements Result.ResultListener {

    final SignManager           owner;
    final String                userId;
    final String                pin;
    final byte[]                data;
    final int                   signContainerType;
    /**
     * Forwarded unchanged to doHashSign, which uses it only on the non-collaborative path.
     */
    final String                hashAlgorithm;
    final Result.ResultListener listener;

    HashSignPinCallback(SignManager owner, String userId, String pin, byte[] data, int signContainerType, String hashAlgorithm, Result.ResultListener listener) {
        this.owner = owner;
        this.userId = userId;
        this.pin = pin;
        this.data = data;
        this.signContainerType = signContainerType;
        this.hashAlgorithm = hashAlgorithm;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            owner.doHashSign(userId, pin, data, signContainerType, hashAlgorithm, listener);
        } else {
            // A failed PIN check is passed through unchanged and is not logged, unlike the QR
            // login callbacks.
            listener.handleResult(result);
        }
    }
}
