package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.Provider;
import cn.com.lorvatix.sdk.hke.util.log.Logger2;

import java.util.concurrent.PriorityBlockingQueue;

/**
 * Takes tasks from the queue one at a time, validates and runs each with the connection, and posts
 * its result or error. stopWorker sets quit and interrupts the wait.
 */
final class RequestWorker extends Thread {

    private final PriorityBlockingQueue<CancellableTask<?>> queue;
    private final Provider<ApiVisitor> connectionHolder;
    private final Delivery delivery;
    volatile boolean quit;

    RequestWorker(PriorityBlockingQueue<CancellableTask<?>> queue,
                  Provider<ApiVisitor> connectionHolder, Delivery delivery) {
        this.queue = queue;
        this.connectionHolder = connectionHolder;
        this.delivery = delivery;
    }

    @Override
    public void run() {
        while (true) {
            CancellableTask<?> task;
            try {
                task = queue.take();
            } catch (InterruptedException e) {
                if (quit) {
                    return;
                }
                continue;
            }
            if (task.canceled) {
                task.finish("canceled-before-run");
                continue;
            }
            try {
                task.addMarker("run");
                task.validate();
                Response2<?> response = connectionHolder.get().accept(task);
                delivery.postResponse(task, response);
            } catch (HKEException e) {
                delivery.postError(task, e, null, null);
            } catch (RuntimeException e) {
                Logger2.errorWithThrowable(RequestWorker.class, "task failed", e);
                delivery.postError(task, new HKEException(-1, e), null, null);
            }
        }
    }
}
