/*
 * Delivers the BatchSignResult for batchSignMessage to Callback.onResult. If the caller passed a
 * null callback, the result is discarded.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.BatchSignResult;

final class BatchSignSuccessListener implements Response2.SuccessListener<BatchSignResult> {
    final HKEApi hkeApi;
    final Callback callback;

    BatchSignSuccessListener(HKEApi hkeApi, Callback callback) {
        this.hkeApi = hkeApi;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(BatchSignResult response) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(response);
        }
    }
}
