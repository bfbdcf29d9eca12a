/*
 * Hands the AuthenticateInfo produced for authenticateWithServerSignature to Callback.onResult.
 * With a null callback the result is dropped and nothing is thrown.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.AuthenticateInfo;

final class AuthenticateSuccessListener implements Response2.SuccessListener<AuthenticateInfo> {
    final HKEApi hkeApi;
    final Callback callback;

    AuthenticateSuccessListener(HKEApi hkeApi, Callback callback) {
        this.hkeApi = hkeApi;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(AuthenticateInfo response) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(response);
        }
    }
}
