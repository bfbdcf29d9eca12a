/*
 * Delivers the decrypted bytes from decryptSM2Envelope to Callback.onResult. The byte array is
 * dropped when no callback was given.
 */
package cn.com.lorvatix.sdk.hke;

final class DecryptEnvelopeSuccessListener implements Response2.SuccessListener<byte[]> {
    final HKEApi hkeApi;
    final Callback callback;

    DecryptEnvelopeSuccessListener(HKEApi hkeApi, Callback callback) {
        this.hkeApi = hkeApi;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(byte[] data) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(data);
        }
    }
}
