package cn.com.lorvatix.sdk.hke;

/**
 * Delivers a batchSignMessage failure to the caller's callback. A null callback drops it.
 */
final class HKEApi$10 implements Response2.ErrorListener {
    final HKEApi hkeApi;
    final Callback callback;

    HKEApi$10(HKEApi hkeApi, Callback callback) {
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
