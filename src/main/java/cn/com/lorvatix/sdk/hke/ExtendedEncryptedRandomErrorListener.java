/*
 * Passes a failure of the server-random request carrying both caller and encrypted data to
 * Callback.onError. A null callback drops it.
 */
package cn.com.lorvatix.sdk.hke;

final class ExtendedEncryptedRandomErrorListener implements Response2.ErrorListener {
    final HKEApi hkeApi;
    final Callback callback;

    ExtendedEncryptedRandomErrorListener(HKEApi hkeApi, Callback callback) {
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
