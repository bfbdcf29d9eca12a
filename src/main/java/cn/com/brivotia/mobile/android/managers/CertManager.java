/*
 * Entry point for certificate operations, handing the local and cryptographic work to
 * imsCertAction. PIN-protected operations call verifyPIN first and continue in a ResultListener
 * that acts only on result "000000". Issuing a certificate is asynchronous: doGetCert posts either
 * one request or, for server-assisted P10, a chain of three whose callbacks call collaborateP10
 * and then collaborateCert here. Each request map comes from imsCertAction, and a null map ends
 * the operation with imsCertAction.getResult().
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSCertAction;
import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.result.Result;
import cn.com.brivotia.mobile.android.result.Result.ResultListener;

import java.util.Map;
import java.util.logging.Level;

import org.json.JSONObject;

@Keep
public class CertManager {
    /**
     * Chooses updateCert.action over requestCert.action. requestCert and updateCert set it, but it
     * is read only later, when doGetCert or collaborateCert builds a URL after PIN checks or
     * network replies. Its value at that moment therefore decides the endpoint for every pending
     * chain on this instance.
     */
    private boolean isUpdate;

    /**
     * Package-private so the callbacks in this package can call it directly.
     */
    IMSCertAction imsCertAction;

    public CertManager(Context c) {
        this.imsCertAction = new IMSCertAction(c);
    }

    /**
     * Third step of the server-assisted chain, called from CertCollaborateP10Callback with the P10
     * reply. It builds the certificate request from that reply, posts it, and leaves the import to
     * CertCollaborateCertCallback.
     */
    final void collaborateCert(@NonNull final String certId, @NonNull final String pin, @NonNull JSONObject serverP10, final ResultListener listener) {
        Map<String, String> map = imsCertAction.buildCollabP10Request(certId, pin, serverP10);
        if (map == null) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }
        String url = "/";
        url = url.concat(IMSSdk.APP_NAME);
        // Collaborative certificates go to /APP_NAME/cert/associateRequestCert whatever isUpdate
        // holds; otherwise isUpdate picks updateCert.action or requestCert.action.
        if (imsCertAction.isCollaborative()) {
            url += "/cert/associateRequestCert";
        } else {
            if (isUpdate) url += "/cert/updateCert.action";
            else url += "/cert/requestCert.action";
        }
        IMSSdk.networkInterface.httpPost(
                url,
                map,
                new CertCollaborateCertCallback(this, listener, certId, pin));
    }

    /**
     * Second step, called from CertGenerateKeyCallback. It posts the P10 request to initP10.do
     * when collaborative or to getSignedValNew.do otherwise, then continues in
     * CertCollaborateP10Callback.
     */
    final void collaborateP10(@NonNull final String certId, @NonNull final String pin, @NonNull JSONObject serverPubKey, final ResultListener listener) {
        Map<String, String> map = imsCertAction.buildCollabInitRequest(certId, pin, serverPubKey);
        if (map == null) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }
        String url = "/";
        url = url.concat(IMSSdk.APP_NAME);
        if (imsCertAction.isCollaborative()) url += "/user/initP10.do";
        else url += "/user/getSignedValNew.do";
        IMSSdk.networkInterface.httpPost(
                url,
                map,
                new CertCollaborateP10Callback(this, certId, pin, listener));
    }

    /**
     * Starts issuance. requestCert calls it at once; updateCert reaches it only through
     * UpdateCertListener after a successful PIN check.
     */
    final void doGetCert(@NonNull String certId, @NonNull String pin, @NonNull final ResultListener listener) {
        // Server-assisted P10 starts the three-request chain at genenrateKey.do. The other branch
        // sends one request and imports the reply in CertRequestCertCallback.
        if (imsCertAction.isGenP10ByServer()) {
            Map<String, String> map = imsCertAction.buildPubKeyRequest(certId);
            if (map == null) {
                listener.handleResult(imsCertAction.getResult());
                return;
            }
            IMSSdk.networkInterface.httpPost(
                    "/".concat(IMSSdk.APP_NAME).concat("/user/genenrateKey.do"),
                    map,
                    new CertGenerateKeyCallback(this, certId, pin, listener));
        } else {
            Map<String, String> map = imsCertAction.buildCertRequest(certId, pin);
            if (map == null) {
                listener.handleResult(imsCertAction.getResult());
                return;
            }
            String url = "/".concat(IMSSdk.APP_NAME);
            if (isUpdate) {
                url += "/cert/updateCert.action";
            } else {
                url += "/cert/requestCert.action";
            }
            IMSSdk.networkInterface.httpPost(
                    url,
                    map,
                    new CertRequestCertCallback(this, listener, certId, pin));
        }
    }

    /**
     * Called only from verifyPIN when no tries remain and the user is not yet locked;
     * LockUserCallback turns a successful lock into IE1045.
     */
    private void doLockUser(final String certId, final ResultListener listener) {
        UserManager userManager = new UserManager(IMSSdk.mContext);
        userManager.lockUser(certId, new LockUserCallback(this, certId, listener));
    }

    /**
     * Empty arguments give IE1013 and a missing certificate gives IE1005, both before any PIN
     * check. The change itself runs in ChangePinCallback, only once the old PIN verifies.
     */
    public void changePIN(@NonNull final String certId, @NonNull final String oldPIN, @NonNull final String newPIN, final ResultListener listener) {
        if (TextUtils.isEmpty(certId) || TextUtils.isEmpty(oldPIN) || TextUtils.isEmpty(newPIN)) {
            listener.handleResult(new Result("IE1013"));
            return;
        }
        boolean exist = isCertExist(certId);
        if (!exist) {
            listener.handleResult(new Result("IE1005"));
            return;
        }
        verifyPIN(certId, oldPIN, new ChangePinCallback(this, certId, oldPIN, newPIN, listener));
    }

    public boolean clearCertData(@NonNull String id) {
        return imsCertAction.clearCertData(id);
    }

    /**
     * DecryptCallback decrypts only after the PIN verifies, and returns the plaintext
     * Base64-encoded in the Result description.
     */
    public void decryptByCert(@NonNull String id, @NonNull String pin, byte[] cipherData, @NonNull final ResultListener resultListener) {
        verifyPIN(id, pin, new DecryptCallback(this, id, pin, cipherData, resultListener));
    }

    public boolean deleteCert(@NonNull String id) {
        return imsCertAction.deleteCert(id);
    }

    /**
     * Runs synchronously with no PIN check; returns null when isPairedCert() is false.
     */
    public byte[] encryptByCert(@NonNull String id, byte[] raw) {
        if (imsCertAction.isPairedCert()) return imsCertAction.encryptData(id, raw);
        else return null;
    }

    public String getCert(@NonNull String id) {
        return imsCertAction.getCertBase64(id);
    }

    public String getCertField(@NonNull String id, int field) {
        return imsCertAction.getCertInfo(id, field);
    }

    public String getCertPubKey(@NonNull String id) {
        return imsCertAction.getPublicKey(id);
    }

    /**
     * StatusCallback turns the getUserState.do reply into a Result with checkCertState, or reports
     * IE1029 when the network call fails.
     */
    public void getStatusOnLine(@NonNull String id, @NonNull final ResultListener listener) {
        Map<String, String> map = imsCertAction.buildStatusRequest(id);
        if (map == null) {
            listener.handleResult(imsCertAction.getResult());
            return;
        }
        String path = "/".concat(IMSSdk.APP_NAME).concat("/user/getUserState.do");
        IMSSdk.networkInterface.httpPost(path, map, new StatusCallback(this, listener));
    }

    public boolean isCertExist(@NonNull String id) {
        return imsCertAction.certExists(id);
    }

    /**
     * Synchronous and, unlike openEnvelop, does not run verifyPIN first; returns null when
     * isPairedCert() is false.
     */
    public String makeEnvelop(@NonNull String id, @NonNull String pin, @NonNull byte[] raw) {
        if (imsCertAction.isPairedCert()) return imsCertAction.makeEnvelope(id, pin, raw);
        else return null;
    }

    public void openEnvelop(@NonNull String id, @NonNull String pin, @NonNull String envlop, @NonNull final ResultListener resultListener) {
        verifyPIN(id, pin, new OpenEnvelopeListener(this, id, pin, envlop, resultListener));
    }

    public void requestCert(@NonNull final String certId, @NonNull final String pin, @NonNull final ResultListener listener) {
        // Cleared before starting, so an earlier updateCert does not send this request to the
        // update endpoint.
        isUpdate = false;
        doGetCert(certId, pin, listener);
    }

    public void updateCert(@NonNull String certId, @NonNull String pin, @NonNull final ResultListener listener) {
        // Set before the PIN check so that doGetCert, reached later through UpdateCertListener,
        // posts to the update endpoint.
        isUpdate = true;
        verifyPIN(certId, pin, new UpdateCertListener(this, certId, pin, listener));
    }

    public void verifyPIN(@NonNull String id, @NonNull String pin, @NonNull final ResultListener listener) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(pin)) {
            listener.handleResult(new Result("IE1013"));
            return;
        }
        boolean exist = isCertExist(id);
        if (!exist) {
            listener.handleResult(new Result("IE1005"));
            return;
        }
        // 10000: PIN accepted; positive: tries left; zero: no tries left; negative: check failed
        int state = imsCertAction.checkPin(id, pin);
        if (10000 == state) {
            listener.handleResult(new Result("000000"));
        } else if (state > 0) {
            IMSSdk.mLogger.log(Level.SEVERE, "尝试验证PIN,但验证失败", new String[]{id, String.valueOf(state)});
            listener.handleResult(new Result("IE1010", String.valueOf(state)));
        } else if (state == 0) {
            // Zero tries left: a user who is already locked gets IE1045 at once. Otherwise the
            // user is locked first, and LockUserCallback reports the outcome.
            UserManager userManager = new UserManager(IMSSdk.mContext);
            boolean isLocked = userManager.isLocked(id);
            if (isLocked) {
                IMSSdk.mLogger.log(Level.SEVERE, "PIN尝试次数达到上限,该用户已经被锁定", id);
                listener.handleResult(new Result("IE1045"));
            } else {
                doLockUser(id, listener);
            }
        } else {
            // The error details are read from IMSError's static fields and only logged; the caller
            // gets just IE1044.
            IMSSdk.mLogger.log(Level.SEVERE, "验证PIN码时发生错误",
                    new String[]{id, String.valueOf(IMSError.errCode), IMSError.errMessage, IMSError.errDetail});
            listener.handleResult(new Result("IE1044"));
        }
    }
}
