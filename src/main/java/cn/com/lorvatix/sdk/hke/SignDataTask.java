/*
 * Signs data in two steps. First it computes a Base64 signature with the given Signature and
 * KeyStore over a string the connection supplies, using the connection's session id. It then
 * passes data, certificate id, PIN and that signature to one native call, whose byte[] result is
 * the success value.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.util.BiometricKeyHelper;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

final class SignDataTask extends CancellableTask<byte[]> {

    private final byte[] data;
    private final String certId;
    private final String certPin;
    private final Signature signature;

    private final KeyStore keyStore;

    SignDataTask(byte[] data, String certId, String certPin, Signature signature,
                 KeyStore keyStore, Response2.SuccessListener<byte[]> successListener,
                 Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.data = data;
        this.certId = certId;
        this.certPin = certPin;
        this.keyStore = keyStore;
        this.signature = signature;
    }

    @Override
    final Response2<byte[]> execute(NativeApiConnection connection) throws HKEException {
        String sessionId = connection._3e24ecf5cecf99863a2809cd42f999c3012df194();
        // Both connection values are checked before signing, session id first; a null or empty one
        // stops the task with its own number.
        Preconditions.requireTrue(sessionId != null && !sessionId.isEmpty(),
                269090819);
        String signData = connection._bd30642e02ab5bc1b2048b8a98c43c48e9bf8865();
        Preconditions.requireTrue(signData != null && !signData.isEmpty(),
                269090817);
        // getBytes uses the platform default charset.
        String signatureBase64 = BiometricKeyHelper.calculateSignature(
                keyStore, signature, signData.getBytes(), sessionId);
        return Response2.success(connection._173e92eab8512157ddbdb1567485dd392d0323fd(data, certId, certPin, signatureBase64).getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        // validate covers only the caller's inputs; signature and keyStore are not checked here,
        // unlike SignFingerprintTask, which requires the signature.
        Preconditions.requireTrue(data != null && data.length > 0, 269156370);
        Preconditions.requireTrue(!TextUtils.isEmpty(certId), 269156361);
        Preconditions.requireTrue(!TextUtils.isEmpty(certPin), 269156362);
    }
}
