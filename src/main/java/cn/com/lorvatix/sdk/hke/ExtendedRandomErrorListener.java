/*
 * Passes a failure of the server-random request that includes caller information to
 * Callback.onError. A null callback drops it.
 */
package cn.com.lorvatix.sdk.hke;

final class ExtendedRandomErrorListener implements Response2.ErrorListener {
    final HKEApi hkeApi;
    final Callback callback;

    ExtendedRandomErrorListener(HKEApi hkeApi, Callback callback) {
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
