/*
 * Passes an authentication failure's HKEException to Callback.onError. When no callback was
 * supplied, the error is dropped without effect.
 */
package cn.com.lorvatix.sdk.hke;

final class AuthenticateErrorListener implements Response2.ErrorListener {
    final HKEApi hkeApi;
    final Callback callback;

    AuthenticateErrorListener(HKEApi hkeApi, Callback callback) {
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
