/*
 * Passes a failure of the encrypted-data server-random request to Callback.onError. When the
 * callback is null, nothing is reported.
 */
package cn.com.lorvatix.sdk.hke;

final class EncryptedRandomErrorListener implements Response2.ErrorListener {
    final HKEApi hkeApi;
    final Callback callback;

    EncryptedRandomErrorListener(HKEApi hkeApi, Callback callback) {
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
