package cn.com.lorvatix.sdk.hke;

import java.util.concurrent.Executor;

/**
 * Hands a task's result or error to its listeners.
 */
interface Delivery {

    void postError(CancellableTask task, HKEException error, Runnable runnable, Executor executor);

    void postResponse(CancellableTask task, Response2 response);

    void postResponse(CancellableTask<?> task, Response2<?> response, Runnable runnable,
                      Executor executor);
}
