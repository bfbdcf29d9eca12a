/*
 * Runs on the delivery executor to hand a finished response to its task's listeners, then
 * optionally starts a follow-up runnable.
 */
package cn.com.lorvatix.sdk.hke;

import java.util.concurrent.Executor;

final class DeliveryRunnable implements Runnable {

    private final CancellableTask request;
    private final Response2 response;
    private final Runnable afterDelivery;
    private final Executor executor;

    DeliveryRunnable(CancellableTask request, Response2 response, Runnable afterDelivery, Executor executor) {
        this.request = request;
        this.response = response;
        this.afterDelivery = afterDelivery;
        this.executor = executor;
    }

    public final void run() {
        // Cancellation is checked at delivery time; a canceled task gets neither listener, and
        // afterDelivery is skipped too.
        if (request.canceled) {
            request.finish("canceled-at-delivery");
            return;
        }
        // Success is decided only by error being null; the result may itself be null.
        boolean isSuccess = response.error == null;
        if (isSuccess) {
            request.deliverOnSuccess(response.result);
        } else {
            request.deliverOnError(response.error);
        }
        request.finish("done");
        // The follow-up runs after finish, on the given executor if there is one, otherwise inline
        // on this thread.
        if (afterDelivery != null) {
            if (executor != null) {
                executor.execute(afterDelivery);
            } else {
                afterDelivery.run();
            }
        }
    }
}
