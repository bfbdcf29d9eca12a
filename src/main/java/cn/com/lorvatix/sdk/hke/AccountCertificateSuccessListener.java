/*
 * Delivers the CFCACertificate from the account-specific downloadCertificate overload to
 * Callback.onResult. With a null callback the result is dropped and nothing is thrown.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.CFCACertificate;

final class AccountCertificateSuccessListener implements Response2.SuccessListener<CFCACertificate> {
    final HKEApi hkeApi;
    final Callback callback;

    AccountCertificateSuccessListener(HKEApi hkeApi, Callback callback) {
        this.hkeApi = hkeApi;
        this.callback = callback;
    }

    @Override
    public final void onSuccess(CFCACertificate response) {
        Callback callback = this.callback;
        if (callback != null) {
            callback.onResult(response);
        }
    }
}
