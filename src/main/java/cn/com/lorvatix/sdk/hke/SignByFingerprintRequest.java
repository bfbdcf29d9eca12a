package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.util.BiometricKeyHelper;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

/**
 * Signs a business text, which the business server has signed, with the user's certificate. The
 * user is proven by a fingerprint signature over the challenge read from the connection, as in
 * SignDataTask.
 */
final class SignByFingerprintRequest extends CancellableTask<String> {

    private final String businessText;
    private final String businessSignature;
    private final Signature signature;
    private final KeyStore keyStore;

    SignByFingerprintRequest(String businessText, String businessSignature, Signature signature,
                             KeyStore keyStore, Response2.SuccessListener<String> successListener,
                             Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.businessText = businessText;
        this.businessSignature = businessSignature;
        this.signature = signature;
        this.keyStore = keyStore;
    }

    @Override
    final Response2<String> execute(NativeApiConnection connection) throws HKEException {
        String sessionId = connection._3e24ecf5cecf99863a2809cd42f999c3012df194();
        Preconditions.requireTrue(!TextUtils.isEmpty(sessionId),
                Constants.HKE_ERROR_USER_ID_INVALID);
        String signData = connection._bd30642e02ab5bc1b2048b8a98c43c48e9bf8865();
        Preconditions.requireTrue(!TextUtils.isEmpty(signData),
                Constants.HKE_ERROR_FINGERPRINT_AUTH_INFO_INVALID);
        String signatureBase64 = BiometricKeyHelper.calculateSignature(keyStore, signature,
                signData.getBytes(), sessionId);
        return Response2.success(connection._6b24966bb0781cbad64621d5cfecf7802196c5c7(businessText,
                businessSignature, signatureBase64).getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(businessText),
                Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT);
        Preconditions.requireTrue(!TextUtils.isEmpty(businessSignature),
                Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE);
        Preconditions.checkNotNull(signature);
    }
}
