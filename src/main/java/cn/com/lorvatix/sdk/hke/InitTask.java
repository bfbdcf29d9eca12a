/*
 * Passes app id, user id, device id and token, in that order, to one native call and returns 0 on
 * success. validate requires all four strings to be non-empty, each check with its own number.
 */
package cn.com.lorvatix.sdk.hke;

import android.text.TextUtils;

import cn.com.lorvatix.sdk.hke.data.JniResult;
import cn.com.lorvatix.sdk.hke.util.Preconditions;

final class InitTask extends CancellableTask<Integer> {

    private final String token;
    private final String appId;
    private final String userId;
    private final String deviceId;

    InitTask(String appId, String userId, String deviceId, String token,
             Response2.SuccessListener<Integer> successListener,
             Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
        this.appId = appId;
        this.userId = userId;
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    final Response2<Integer> execute(NativeApiConnection connection) throws HKEException {
        JniResult<Void> result = connection._0148f589d815df43fa0ee651665a56528f646125(appId, userId, deviceId, token);
        if (result.isSuccess()) {
            return Response2.success(0);
        }
        // On failure, execute throws the exception held in the result; no error Response2 is built
        // here.
        throw result.exception;
    }

    @Override
    final void validate() throws HKEException {
        Preconditions.requireTrue(!TextUtils.isEmpty(appId),
                269156365);
        Preconditions.requireTrue(!TextUtils.isEmpty(userId),
                269156366);
        Preconditions.requireTrue(!TextUtils.isEmpty(deviceId),
                269156367);
        Preconditions.requireTrue(!TextUtils.isEmpty(token),
                269156368);
    }
}
