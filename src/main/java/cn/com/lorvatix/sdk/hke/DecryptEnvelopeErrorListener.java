/*
 * Passes a failed SM2 envelope decryption's HKEException to Callback.onError, doing nothing when
 * the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class DecryptEnvelopeErrorListener implements Response2.ErrorListener {
    final HKEApi hkeApi;
    final Callback callback;

    DecryptEnvelopeErrorListener(HKEApi hkeApi, Callback callback) {
        this.hkeApi = hkeApi;
        this.callback = callback;
    }

    @Override
    public final void onFailure(HKEException error) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onError(error);
        }
    }
}
