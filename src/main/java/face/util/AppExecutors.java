/*
 * Holds process-wide executors: two pools created when the class loads, plus one TaskExecutor that
 * is built lazily under double-checked locking and that execute() submits tasks to.
 */
package face.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppExecutors {

    public final static ExecutorService fixedPool = Executors.newFixedThreadPool(3);

    public final static ExecutorService singlePool = Executors.newSingleThreadExecutor();

    private static volatile TaskExecutor instance = null;

    public static TaskExecutor getInstance() {
        if (null == instance) {
            synchronized (AppExecutors.class) {
                if (null == instance) {
                    TaskExecutor executor = new TaskExecutor();
                    executor.initExecutor();
                    // Assigning the volatile field only after initExecutor has run means no thread
                    // can see an instance whose executor is still null.
                    instance = executor;
                }
            }
        }
        return instance;
    }

    public static void execute(Runnable runnable) {
        AppExecutors.getInstance().getExecutor().execute(runnable);
    }
}
