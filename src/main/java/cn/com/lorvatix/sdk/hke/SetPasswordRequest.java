package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

/**
 * Sets the user's password. The password travels with its client random. Succeeds with 0.
 */
final class SetPasswordRequest extends CancellableTask<Integer> {

    private final String clientRandom;
    private final String password;

    SetPasswordRequest(String clientRandom, String password,
       Response2.SuccessListener<Integer> successListener,
       Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.clientRandom = clientRandom;
        this.password = password;
    }

    @Override
    final Response2<Integer> execute(NativeApiConnection connection) throws HKEException {
        JniResult<Void> result = connection._99c5d95484dd7ba525dad56e29880c6b5a3a3bfb(clientRandom, password);
        if (result.isSuccess()) {
            return Response2.success(0);
        }
        throw result.exception;
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(clientRandom),
                Constants.HKE_ERROR_PARAMETER_CLIENT_RANDOM);
        Preconditions.requireTrue(!TextUtils.isEmpty(password),
                Constants.HKE_ERROR_PARAMETER_PASSWORD);
    }
}
