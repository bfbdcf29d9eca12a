package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.util.BiometricKeyHelper;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

/**
 * Signs a message with the certificate of the user whose session id is given. The user is proven
 * by a fingerprint signature over the challenge read from the connection, as in SignDataTask.
 */
final class SignByFingerprintRequest extends CancellableTask<String> {

    private final String userSessionId;
    private final String message;
    private final Signature signature;
    private final KeyStore keyStore;

    SignByFingerprintRequest(String userSessionId, String message, Signature signature,
                             KeyStore keyStore, Response2.SuccessListener<String> successListener,
                             Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.userSessionId = userSessionId;
        this.message = message;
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
        return Response2.success(connection._6b24966bb0781cbad64621d5cfecf7802196c5c7(userSessionId,
                message, signatureBase64).getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(userSessionId),
                Constants.HKE_ERROR_USER_ID_INVALID);
        Preconditions.requireTrue(!TextUtils.isEmpty(message),
                Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT);
        Preconditions.checkNotNull(signature);
    }
}
