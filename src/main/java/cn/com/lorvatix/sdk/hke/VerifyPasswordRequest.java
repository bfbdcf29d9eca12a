package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

/**
 * Checks the user's password; a wrong one fails with HKEPasswordInvalidException carrying the retries left. The password travels with its client random. Succeeds with 0.
 */
final class VerifyPasswordRequest extends CancellableTask<Integer> {

    private final String clientRandom;
    private final String password;

    VerifyPasswordRequest(String clientRandom, String password,
       Response2.SuccessListener<Integer> successListener,
       Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.clientRandom = clientRandom;
        this.password = password;
    }

    @Override
    final Response2<Integer> execute(NativeApiConnection connection) throws HKEException {
        JniResult<Void> result = connection._d5535e521249e5faf073b08fde4d0881535c883d(clientRandom, password);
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
