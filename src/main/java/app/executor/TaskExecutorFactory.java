/*
 * Registry of TaskExecutor implementations with HoneycombTaskExecutor as the default, plus a class
 * registered by name for API level HONEYCOMB.
 */
package app.executor;

import android.os.Build;

import com.meldavik.phoneface.common.ImplementationRegistry;

public final class TaskExecutorFactory extends ImplementationRegistry<TaskExecutor> {
    public TaskExecutorFactory() {
        super(TaskExecutor.class, new HoneycombTaskExecutor());
        addImplementationClass(Build.VERSION_CODES.HONEYCOMB, "com.meldavik.phoneface.common.executor.HoneycombAsyncTaskExecInterface");
    }
}
