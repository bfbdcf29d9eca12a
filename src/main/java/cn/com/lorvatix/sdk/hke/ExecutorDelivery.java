/*
 * Wraps each task and response in a DeliveryRunnable and posts it on the executor given at
 * construction. The executor passed with each call only runs the optional follow-up runnable.
 */
package cn.com.lorvatix.sdk.hke;

import java.util.concurrent.Executor;

final class ExecutorDelivery implements Delivery {

    private final Executor executor;

    ExecutorDelivery(Executor executor) {
        this.executor = executor;
    }

    @Override
    public final void postError(CancellableTask task, HKEException error, Runnable runnable,
                                Executor executor) {
        task.addMarker("post-error");
        // Errors are wrapped in a Response2 so they take the same path and set the same delivered
        // flag.
        postResponse(task, new Response2(error), runnable, executor);
    }

    @Override
    public final void postResponse(CancellableTask task, Response2 response) {
        postResponse(task, response, null, null);
    }

    @Override
    public final void postResponse(CancellableTask<?> task, Response2<?> response,
                                   Runnable runnable, Executor executor) {
        // The flag is set before posting, so it is already true while the runnable waits to run.
        task.delivered = true;
        task.addMarker("post-response");
        this.executor.execute(new DeliveryRunnable(task, response, runnable, executor));
    }
}
