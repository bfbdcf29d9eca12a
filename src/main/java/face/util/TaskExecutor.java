/*
 * Wraps a ThreadPoolExecutor whose core size equals the processor count and whose maximum is twice
 * that, with named threads and a rejection handler. getExecutor returns null until initExecutor
 * has run.
 */
package face.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {
    static final String TAG = "a";
    // 核心线程数
    private static final int corePoolSize = Runtime.getRuntime().availableProcessors();
    // 线程池最大线程数
    private static final int maxPoolSize = corePoolSize * 2;
    // 线程空闲后的存活时长
    private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;
    private ThreadPoolExecutor executor = null;

    public void initExecutor() {
        // 构建一个线程池
        BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue<Runnable>(10);
        ThreadFactory threadFactory = new NamedThreadFactory(this);
        RejectedExecutionHandler handler = new RejectedTaskHandler(this);
        // Threads above the core count end after being idle for one second.
        executor = new ThreadPoolExecutor(corePoolSize, maxPoolSize, 1, keepAliveUnit, workQueue, threadFactory, handler);
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
