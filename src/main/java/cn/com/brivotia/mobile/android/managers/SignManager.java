/*
 * Signs data with a stored certificate and checks signatures either locally or through the server.
 * Signing is asynchronous: sign and signHash first verify the PIN through CertManager, and their
 * PIN callbacks call back into doSign or doHashSign. Those two choose, by
 * imsSignAction.isCollaborative, between posting to the server, which SignHttpCallback or
 * HashSignHttpCallback completes, and signing at once on the spot. Local verification returns a
 * boolean directly, while online verification posts prepared parameters and reports through the
 * matching verify callback.
 */
package cn.com.brivotia.mobile.android.managers;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import cn.com.brivotia.mobile.android.IMSCertAction;
import cn.com.brivotia.mobile.android.IMSError;
import cn.com.brivotia.mobile.android.IMSSdk;
import cn.com.brivotia.mobile.android.IMSSignAction;
import cn.com.brivotia.mobile.android.result.Result;

import java.util.Map;
import java.util.logging.Level;

@Keep
public class SignManager {

    private IMSCertAction imsCertAction;
    /**
     * Package-private because the HTTP callbacks reuse it to parse replies and to complete
     * collaborative signatures.
     */
    IMSSignAction imsSignAction;

    public SignManager(Context context) {
        this.imsSignAction = new IMSSignAction(context);
        this.imsCertAction = new IMSCertAction(context);
    }

    /** 原文签名 */
    public void sign(@NonNull String userId, @NonNull String pin, @NonNull byte[] data, int signContainerType, @NonNull Result.ResultListener onResult) {

        // Empty IDs or PINs and null or zero-length data are refused with IE1013 before any
        // certificate lookup.
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(pin) || data == null || data.length <= 0) {
            onResult.handleResult(new Result("IE1013"));
            return;
        }
        // A missing certificate ends with IE1005 before the PIN is checked.
        if (!imsCertAction.certExists(userId)) {
            onResult.handleResult(new Result("IE1005"));
            return;
        }

        // Each call builds a new CertManager on the SDK-wide context; signing continues only if
        // VerifyPinCallback sees 000000.
        new CertManager(IMSSdk.mContext).verifyPIN(userId, pin, new VerifyPinCallback(this, userId, pin, data, signContainerType, onResult));
    }

    /**
     * Runs only after the PIN check has passed. initCollaborativeSign gets false here and true
     * from doHashSign; that flag and the callback class are the only differences between the two
     * collaborative requests.
     */
    final void doSign(@NonNull String userId, @NonNull String pin, @NonNull byte[] data, int signContainerType, @NonNull Result.ResultListener onResult) {
        if (imsSignAction.isCollaborative()) {
            Map<String, String> params = imsSignAction.initCollaborativeSign(userId, data, false);
            // A null map means preparation failed, and getResult holds the reason.
            if (params == null) {
                onResult.handleResult(imsSignAction.getResult());
            } else {
                IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/getSignedValNew.do"), params, new SignHttpCallback(this, onResult, userId, pin, data, signContainerType));
            }
        } else {
            // Local signing signals failure with an empty or null string, and the message then
            // comes from a new IMSError.
            String signedData = imsSignAction.signData(userId, pin, data, signContainerType);
            if (TextUtils.isEmpty(signedData)) {
                String msg = new IMSError().toString();
                IMSSdk.mLogger.log(Level.SEVERE, "签名失败:".concat(msg));
                onResult.handleResult(new Result("IE1007", msg));
            } else {
                // On success the signature travels in the Result description under ID 000000.
                onResult.handleResult(new Result("000000", signedData));
            }
        }
    }

    /** 摘要签名 */
    public void signHash(@NonNull String userId, @NonNull String pin, @NonNull byte[] data, int signContainerType, @NonNull String hashAlgID, @NonNull Result.ResultListener onResult) {
        // Unlike sign, no input or certificate-existence checks run here; the PIN check is the
        // first step.
        new CertManager(IMSSdk.mContext).verifyPIN(userId, pin, new HashSignPinCallback(this, userId, pin, data, signContainerType, hashAlgID, onResult));
    }

    final void doHashSign(@NonNull String userId, @NonNull String pin, @NonNull byte[] data, int signContainerType, @NonNull String hashAlgID, @NonNull Result.ResultListener onResult) {
        if (imsSignAction.isCollaborative()) {
            Map<String, String> params = imsSignAction.initCollaborativeSign(userId, data, true);
            if (params == null) {
                onResult.handleResult(imsSignAction.getResult());
            } else {
                IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/user/getSignedValNew.do"), params, new HashSignHttpCallback(this, onResult, userId, pin, data, signContainerType));
            }
        } else {
            // hashAlgID is used only here; the collaborative branch sends no hash algorithm.
            String signedData = imsSignAction.signHash(userId, pin, data, signContainerType, hashAlgID);
            if (TextUtils.isEmpty(signedData)) {
                String msg = new IMSError().toString();
                IMSSdk.mLogger.log(Level.SEVERE, "签名失败:".concat(msg));
                onResult.handleResult(new Result("IE1007", msg));
            } else {
                onResult.handleResult(new Result("000000", signedData));
            }
        }
    }

    /** 本地验证attach数据 */
    public boolean attachVerifyLocal(@NonNull String signedData) {
        // Synchronous: the verifier's boolean is returned directly, with no Result or logging.
        return imsSignAction.verifyAttached(signedData);
    }

    /** 在线验证attach数据 */
    public void attachVerifyOnLine(@NonNull String signedData, @NonNull Result.ResultListener onResult) {
        // A null map means the parameters could not be built, and getResult explains why.
        Map<String, String> params = imsSignAction.buildAttachVerifyParams(signedData);
        if (params == null) {
            onResult.handleResult(imsSignAction.getResult());
            return;
        }
        IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/sign/attachedVerify.action"), params, new AttachVerifyHttpCallback(this, onResult));
    }

    /** 本地验证detach数据 */
    public boolean detachVerifyLocal(@NonNull String plain, @NonNull byte[] signedData) {
        // The signature bytes become a String and the plain text becomes bytes, both in the
        // platform default charset, to match verifyDetached's argument types.
        return imsSignAction.verifyDetached(new String(signedData), plain.getBytes());
    }

    /** 在线验证detach数据 */
    public void detachVerifyOnLine(@NonNull String plain, @NonNull String signedData, @NonNull Result.ResultListener onResult) {
        // The builder takes the signature first and the plain text second, the reverse of this
        // method's parameter order.
        Map<String, String> params = imsSignAction.buildDetachVerifyParams(signedData, plain);
        if (params == null) {
            onResult.handleResult(imsSignAction.getResult());
        } else {
            IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/sign/detachedVerify.action"), params, new DetachVerifyHttpCallback(this, onResult));
        }
    }

    /** 本地验证raw数据 */
    public boolean rawVerifyLocal(@NonNull String cert, @NonNull byte[] signedDataToVerify, @NonNull String plain) {
        // Arguments are reordered for verifyRaw as signature, plain bytes, then certificate, with
        // default-charset conversions as in detachVerifyLocal.
        return imsSignAction.verifyRaw(new String(signedDataToVerify), plain.getBytes(), cert);
    }

    /** 在线验证raw数据 */
    public void rawVerifyOnLine(@NonNull String cert, @NonNull String signedDataToVerify, @NonNull String plain, @NonNull Result.ResultListener onResult) {
        // The builder order is signature, plain text, then certificate; a null map returns the
        // stored error instead of posting.
        Map<String, String> params = imsSignAction.buildRawVerifyParams(signedDataToVerify, plain, cert);
        if (params == null) {
            onResult.handleResult(imsSignAction.getResult());
        } else {
            IMSSdk.networkInterface.httpPost("/".concat(IMSSdk.APP_NAME).concat("/sign/rawVerify.do"), params, new RawVerifyHttpCallback(this, onResult));
        }
    }
}
