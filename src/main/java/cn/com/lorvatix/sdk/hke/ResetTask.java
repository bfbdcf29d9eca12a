/*
 * Runs one no-argument native call; returns 0 on success and otherwise throws the exception held
 * in the JniResult. There is no input, so validate checks nothing.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.data.JniResult;

final class ResetTask extends CancellableTask<Integer> {

    ResetTask(Response2.SuccessListener<Integer> successListener,
              Response2.ErrorListener errorListener) {
        super(successListener, errorListener);
    }

    @Override
    final Response2<Integer> execute(NativeApiConnection connection) throws HKEException {
        JniResult<Void> result = connection._de544035c0483a26c697fbfde60d921b06c0b6bb();
        if (result.isSuccess()) {
            return Response2.success(0);
        }
        throw result.exception;
    }

    @Override
    final void validate() { }
}
