/*
 * Continues decryptByCert once verifyPIN answers. Only a "000000" result leads to decrypting the
 * stored ciphertext with the PIN; other results are passed through unchanged.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

class DecryptCallback implements ResultListener {
    final CertManager manager;
    final String certId;
    final String pin;
    final byte[] data;
    final ResultListener listener;

    DecryptCallback(CertManager certManager, String certId, String pin, byte[] cipherData,
                    ResultListener listener) {
        this.manager = certManager;
        this.certId = certId;
        this.pin = pin;
        this.data = cipherData;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            if (manager.imsCertAction.isPairedCert()) {
                // The local data shadows the field, hence this.data for the ciphertext. The
                // plaintext goes back Base64-encoded without line breaks, in the description of
                // the same success Result.
                byte[] data = manager.imsCertAction.decryptData(certId, pin, this.data);
                String plain = Base64.encodeToString(data, Base64.NO_WRAP);
                result.setResultDesc(plain);
            } else {
                // When isPairedCert() is false, the success result is replaced with IE1056.
                result = new Result("IE1056");
            }
        }
        listener.handleResult(result);
    }
}
