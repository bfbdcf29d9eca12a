/*
 * Delivers the String result of the server-random request with caller and encrypted data to
 * Callback.onResult. The result is dropped when the callback is null.
 */
package cn.com.lorvatix.sdk.hke;

final class ExtendedEncryptedRandomSuccessListener implements Response2.SuccessListener<String> {
    final HKEApi hkeApi;
    final Callback callback;

    ExtendedEncryptedRandomSuccessListener(HKEApi hkeApi, Callback callback) {
        this.hkeApi = hkeApi;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(String response) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(response);
        }
    }
}
