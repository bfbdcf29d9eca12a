/*
 * Continues openEnvelop once verifyPIN answers. Only "000000" leads to opening the envelope string
 * with the PIN, and any other result reaches the caller unchanged.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;
import android.util.Base64;

import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

class OpenEnvelopeListener implements ResultListener {
    final CertManager manager;
    final String certId;
    final String pin;
    final String data;
    final ResultListener listener;

    OpenEnvelopeListener(CertManager certManager, String certId, String pin, String envelop,
                         ResultListener listener) {
        this.manager = certManager;
        this.certId = certId;
        this.pin = pin;
        this.data = envelop;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            if (manager.imsCertAction.isPairedCert()) {
                // The local data shadows the envelope field, hence this.data. The opened bytes
                // return Base64-encoded with NO_WRAP in the success Result's description.
                byte[] data = manager.imsCertAction.openEnvelope(certId, pin, this.data);
                String plain = Base64.encodeToString(data, Base64.NO_WRAP);
                result.setResultDesc(plain);
            } else {
                // When isPairedCert() is false, the caller gets IE1056 instead.
                result = new Result("IE1056");
            }
        }
        listener.handleResult(result);
    }
}
