/*
 * Resumes updateCert after the PIN check. On "000000" it starts issuance through doGetCert with
 * the caller's listener; any other result ends the update there.
 */
package cn.com.brivotia.mobile.android.managers;

import android.text.TextUtils;

import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

class UpdateCertListener implements ResultListener {
    final CertManager manager;
    final String certId;
    final String pin;
    final ResultListener listener;

    UpdateCertListener(CertManager manager, String certId, String pin, ResultListener listener) {
        this.manager = manager;
        this.certId = certId;
        this.pin = pin;
        this.listener = listener;
    }

    @Override
    public void handleResult(Result result) {
        if (TextUtils.equals("000000", result.getResultID())) {
            // updateCert has already set isUpdate, so the request goes to the update endpoint
            // unless a requestCert call on the same manager has cleared it since.
            manager.doGetCert(certId, pin, listener);
        } else {
            listener.handleResult(result);
        }
    }
}
