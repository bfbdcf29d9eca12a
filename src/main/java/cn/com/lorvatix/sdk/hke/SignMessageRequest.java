package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

/**
 * Signs a business text, which the business server has signed, with the user's certificate. The
 * client random and password are empty when no password is asked for.
 */
final class SignMessageRequest extends CancellableTask<String> {

    private final String businessText;
    private final String businessSignature;
    private final String clientRandom;
    private final String password;

    SignMessageRequest(String businessText, String businessSignature, String clientRandom,
                       String password, Response2.SuccessListener<String> successListener,
                       Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.businessText = businessText;
        this.businessSignature = businessSignature;
        this.clientRandom = clientRandom;
        this.password = password;
    }

    @Override
    final Response2<String> execute(NativeApiConnection connection) throws HKEException {
        return Response2.success(connection._9bad4d692d1839fa582f5c060b5e1fb44f0770f1(businessText,
                businessSignature, clientRandom, password).getOrThrow());
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(businessText),
                Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT);
        Preconditions.requireTrue(!TextUtils.isEmpty(businessSignature),
                Constants.HKE_ERROR_PARAMETER_BUSINESS_TEXT_SIGNATURE);
    }
}
