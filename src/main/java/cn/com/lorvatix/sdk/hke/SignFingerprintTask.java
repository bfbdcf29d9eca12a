/*
 * Computes a Base64 signature over the connection's sign data with the given Signature and
 * KeyStore. It then sends the KeyStore public key for the session id, together with that
 * signature, in one native call. Returns 0 on success.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.BiometricKeyHelper;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

final class SignFingerprintTask extends CancellableTask<Integer> {

    private final Signature signature;
    private final KeyStore keyStore;

    SignFingerprintTask(Signature signature, KeyStore keyStore,
                        Response2.SuccessListener<Integer> successListener, Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.signature = signature;
        this.keyStore = keyStore;
    }

    @Override
    final Response2<Integer> execute(NativeApiConnection connection) throws HKEException {
        String sessionId = connection._3e24ecf5cecf99863a2809cd42f999c3012df194();
        // TextUtils.isEmpty covers null and empty, matching SignDataTask's explicit checks and
        // numbers.
        Preconditions.requireTrue(!TextUtils.isEmpty(sessionId),
                269090819);
        String signData = connection._bd30642e02ab5bc1b2048b8a98c43c48e9bf8865();
        Preconditions.requireTrue(!TextUtils.isEmpty(signData),
                269090817);
        String signatureBase64 = BiometricKeyHelper.calculateSignature(keyStore, signature,
                signData.getBytes(), sessionId);
        JniResult<Void> result = connection._12fb6930024b5c652931a6ed5c4c6da33812951e(
                BiometricKeyHelper.getPublicKey(keyStore, sessionId), signatureBase64);
        if (result.isSuccess()) {
            return Response2.success(0);
        }
        // On failure, execute throws the exception held in the result instead of returning an
        // error response.
        throw result.exception;
    }

    @Override
    final void validate() throws HKEException {
        // Only signature is required; keyStore may be null here.
        Preconditions.checkNotNull(signature);
    }
}
