/*
 * Shares two process-wide executors: one posts tasks to the Android main thread, the other runs
 * background tasks one at a time, in submission order.
 */
package cn.com.lorvatix.sdk.hke.util;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public final class AppExecutors {

    /**
     * 主线程Executor
     */
    private final static Executor mainExecutor = new Executor() {
        @Override
        public void execute(Runnable command) {
            // Posts asynchronously, even when called from the main thread itself.
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    /**
     * 工作线程Executor
     */
    private final static Executor backgroundExecutor = Executors.newSingleThreadExecutor();

    public static Executor getMainExecutor() {
        return mainExecutor;
    }

    public static Executor getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
