/*
 * Hands non-empty data to one native call and returns its byte[] result as success; validate
 * rejects null or zero-length data.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.Preconditions;

final class DigestTask extends CancellableTask<byte[]> {

    private final byte[] data;

    DigestTask(byte[] data, Response2.SuccessListener<byte[]> successListener,
               Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.data = data;
    }

    @Override
    final Response2<byte[]> execute(NativeApiConnection connection) throws HKEException {
        return Response2.success(connection._ff65391a6431d44fa2f20606a39cf6038aed482a(data).getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        // Uses the same number SignDataTask uses for its empty-data check.
        Preconditions.requireTrue(data != null && data.length > 0, 269156370);
    }
}
