/*
 * Passes a failure of the certificate download without an account id to Callback.onError. A null
 * callback means the error is dropped.
 */
package cn.com.lorvatix.sdk.hke;

final class CertificateErrorListener implements Response2.ErrorListener {
    final HKEApi hkeApi;
    final Callback callback;

    CertificateErrorListener(HKEApi hkeApi, Callback callback) {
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
