/*
 * Passes data, certificate id, PIN, hash algorithm and an extra string unchanged to one native
 * call and wraps its byte[] result as success. validate requires non-empty data, id and PIN, but
 * never checks algorithm or extra.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.util.Preconditions;

final class CryptoTask extends CancellableTask<byte[]> {

    private final byte[] data;
    private final String certId;
    private final String certPin;
    private final String extra;
    private final String hashAlgorithm;

    CryptoTask(byte[] data, String certId, String certPin, String algorithm,
               String extra, Response2.SuccessListener<byte[]> successListener,
               Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.data = data;
        this.certId = certId;
        this.certPin = certPin;
        this.hashAlgorithm = algorithm;
        this.extra = extra;
    }

    /**
     * Unlike SignDataTask, no local biometric signature is computed; the native call takes
     * algorithm and extra instead.
     */
    @Override
    final Response2<byte[]> execute(NativeApiConnection connection) throws HKEException {
        return Response2.success(connection._278fa680ce106093cb40812e9637f6123507e06b(data, certId, certPin, hashAlgorithm, extra).getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(data != null && data.length > 0,
                269156371);
        Preconditions.requireTrue(!TextUtils.isEmpty(certId),
                269156361);
        Preconditions.requireTrue(!TextUtils.isEmpty(certPin),
                269156362);
    }
}
