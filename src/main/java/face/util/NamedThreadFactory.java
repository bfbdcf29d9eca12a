/*
 * Creates pool threads named after TaskExecutor plus a counter, logging each name.
 */
package face.util;

import android.util.Log;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

// 自定义 ThreadFactory
class NamedThreadFactory implements ThreadFactory {

    final TaskExecutor owner;

    private AtomicInteger threadCount;

    NamedThreadFactory(TaskExecutor owner) {
        this.owner = owner;
        this.threadCount = new AtomicInteger(0);
    }

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r);
        // addAndGet gives each thread a distinct number starting at 1, even when threads are
        // created concurrently, which yields names like TaskExecutor1 and TaskExecutor2.
        String nameStr = TaskExecutor.class.getSimpleName() + threadCount.addAndGet(1);
        Log.i(TaskExecutor.TAG, nameStr);
        thread.setName(nameStr);
        return thread;
    }
}
