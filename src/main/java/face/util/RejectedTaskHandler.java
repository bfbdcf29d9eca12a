package face.util;

import android.util.Log;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

// 任务被线程池拒绝时的处理
class RejectedTaskHandler implements RejectedExecutionHandler {

    final TaskExecutor owner;

    RejectedTaskHandler(TaskExecutor owner) {
        this.owner = owner;
    }

    /**
     * Pool and queue are full: the task is dropped and logged.
     */
    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        Log.e(TaskExecutor.TAG, "task rejected: " + r);
    }
}
