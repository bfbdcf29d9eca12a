package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Constants;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

/**
 * A password request: the password travels with its client random; succeeds with 0. Subclasses
 * name the native call.
 */
abstract class PasswordRequest extends CancellableTask<Integer> {

    final String clientRandom;
    final String password;

    PasswordRequest(String clientRandom, String password,
       Response2.SuccessListener<Integer> successListener,
       Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.clientRandom = clientRandom;
        this.password = password;
    }

    abstract JniResult<Void> send(NativeApiConnection connection);

    @Override
    final Response2<Integer> execute(NativeApiConnection connection) throws HKEException {
        JniResult<Void> result = send(connection);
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
