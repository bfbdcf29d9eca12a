package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.JniResult;

/**
 * Checks the user's password; a wrong one fails with HKEPasswordInvalidException carrying the retries left.
 */
final class VerifyPasswordRequest extends PasswordRequest {

    VerifyPasswordRequest(String clientRandom, String password,
       Response2.SuccessListener<Integer> successListener,
       Response2.ErrorListener errorListener) {
        super(clientRandom, password, successListener, errorListener);
    }

    @Override
    JniResult<Void> send(NativeApiConnection connection) {
        return connection._d5535e521249e5faf073b08fde4d0881535c883d(clientRandom, password);
    }
}
