/*
 * enqueue links a task to this queue and records it in the pending set for tag cancellation. It
 * then puts the task on a priority blocking queue. Responses go through an ExecutorDelivery on the
 * main executor unless another Delivery is supplied.
 */
package cn.com.lorvatix.sdk.hke;

import cn.com.lorvatix.sdk.hke.util.AppExecutors;
import cn.com.lorvatix.sdk.hke.util.Provider;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

final class RequestQueue2 {

    private AtomicInteger sequence = new AtomicInteger();
    /**
     * Guarded by its own monitor in every method here; removeRequest takes tasks back out.
     */
    final Set<CancellableTask<?>> pending = new HashSet<>();
    final PriorityBlockingQueue<CancellableTask<?>> queue = new PriorityBlockingQueue<>();

    final Delivery delivery;
    final Provider<ApiVisitor> apiHolder;

    RequestWorker worker;

    RequestQueue2(Provider<ApiVisitor> apiHolder) {
        this(apiHolder, new ExecutorDelivery(AppExecutors.getMainExecutor()));
    }

    private RequestQueue2(Provider<ApiVisitor> apiHolder, Delivery delivery) {
        this.delivery = delivery;
        this.apiHolder = apiHolder;
    }

    final <T> CancellableTask<T> enqueue(CancellableTask<T> request) {
        request.requestQueue = this;
        synchronized (pending) {
            pending.add(request);
        }
        // The counter starts at 0, so the first task gets 1. It is set before queue.add because a
        // priority queue places an element when it is added.
        request.sequence = sequence.incrementAndGet();
        request.addMarker("add-to-queue");
        queue.add(request);
        return request;
    }

    /**
     * quit is set before the interrupt so a worker woken from a blocking wait can observe it; does
     * nothing if no worker was assigned.
     */
    final void stopWorker() {
        if (worker != null) {
            worker.quit = true;
            worker.interrupt();
        }
    }

    /**
     * requestTag must be non-null, and tasks with a null tag never match. The loop holds the
     * pending lock, so enqueue and removeRequest wait until it ends.
     */
    final void cancelByTag(String requestTag) {
        synchronized (pending) {
            for (CancellableTask<?> request : pending) {
                if (requestTag.equals(request.tag)) {
                    request.cancel();
                }
            }
        }
    }

    final <T> void removeRequest(CancellableTask<T> request) {
        synchronized (pending) {
            pending.remove(request);
        }
    }
}
