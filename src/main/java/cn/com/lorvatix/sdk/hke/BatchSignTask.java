/*
 * Batch-sign task with two modes fixed by its constructors. The package-private constructor
 * carries a key alias and algorithm and no local key. The public constructor carries a Signature
 * and KeyStore. execute optionally computes a local Base64 signature over data the connection
 * supplies. It then passes session id, cert serial, alias, algorithm and that signature to one
 * native call, whose result becomes the success response.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.BatchSignResult;
import cn.com.lorvatix.sdk.hke.util.BiometricKeyHelper;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

import java.security.KeyStore;
import java.security.Signature;

public final class BatchSignTask extends CancellableTask<BatchSignResult> {

    /**
     * Set only by the constructors; it selects the signing branch in execute and the extra
     * signature check in validate.
     */
    private boolean useLocalKey;
    private final String sessionId;
    private final String certSerial;

    // local key
    private final KeyStore keyStore;
    private final Signature signature;
    // remote key
    private final String keyAlias;
    private final String signAlgorithm;

    /**
     * Remote-key mode: keyStore and signature stay null, so execute skips local signing and the
     * native call receives an empty signature string.
     */
    BatchSignTask(String sessionId, String certSerial, String keyAlias, String signAlgorithm,
                  Response2.SuccessListener<BatchSignResult> successListener,
                  Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.sessionId = sessionId;
        this.certSerial = certSerial;

        this.keyAlias = keyAlias;
        this.signAlgorithm = signAlgorithm;

        // local key
        this.keyStore = null;
        this.signature = null;
        useLocalKey = false;

        this.tag = "BATCH_SIGN";
    }

    /**
     * Local-key mode: keyAlias and signAlgorithm are null and reach the native call as nulls.
     */
    public BatchSignTask(String sessionId, String certSerial, Signature signature, KeyStore keyStore,
                         Response2.SuccessListener<BatchSignResult> successListener,
                         Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.sessionId = sessionId;
        this.certSerial = certSerial;

        // remote key
        this.keyAlias = null;
        this.signAlgorithm = null;

        // local key
        this.signature = signature;
        this.keyStore = keyStore;
        useLocalKey = true;

        this.tag = "BATCH_SIGN";
    }

    @Override
    final Response2<BatchSignResult> execute(NativeApiConnection connection)
            throws HKEException {
        // This empty value is what the native call receives whenever useLocalKey is false.
        String signatureBase64 = "";
        if (useLocalKey) {
            // This local sessionId shadows the field only inside the block and is used only for
            // calculateSignature; the native call below still receives the field value.
            String sessionId = connection._3e24ecf5cecf99863a2809cd42f999c3012df194();
            Preconditions.requireTrue(sessionId != null && !sessionId.isEmpty(),
                    269090819);
            String signData = connection._bd30642e02ab5bc1b2048b8a98c43c48e9bf8865();
            Preconditions.requireTrue(signData != null && !signData.isEmpty(),
                    269090817);
            // getBytes converts the connection's string with the platform default charset before
            // signing.
            signatureBase64 = BiometricKeyHelper.calculateSignature(
                    keyStore, signature, signData.getBytes(), sessionId);
        }
        return Response2.success(connection._67a78828ba78bd0bc322e1912ea221c0fd5a5d00(sessionId, certSerial, keyAlias,
                signAlgorithm, signatureBase64).getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(sessionId),
                269156361);
        Preconditions.requireTrue(!TextUtils.isEmpty(certSerial),
                269156362);
        // Only signature is required in local mode; keyStore is not checked.
        if (useLocalKey) {
            Preconditions.checkNotNull(signature);
        }
    }
}
