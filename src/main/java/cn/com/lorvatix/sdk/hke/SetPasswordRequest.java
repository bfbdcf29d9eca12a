package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.JniResult;

/**
 * Sets the user's password.
 */
final class SetPasswordRequest extends PasswordRequest {

    SetPasswordRequest(String clientRandom, String password,
       Response2.SuccessListener<Integer> successListener,
       Response2.ErrorListener errorListener) {
        super(clientRandom, password, successListener, errorListener);
    }

    @Override
    JniResult<Void> send(NativeApiConnection connection) {
        return connection._99c5d95484dd7ba525dad56e29880c6b5a3a3bfb(clientRandom, password);
    }
}
