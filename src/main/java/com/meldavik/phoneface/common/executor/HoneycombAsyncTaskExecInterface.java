/*
 * Runs each AsyncTask on AsyncTask's shared thread pool executor, so several submitted tasks can
 * run in parallel.
 */
package com.meldavik.phoneface.common.executor;

import app.executor.TaskExecutor;

import android.os.AsyncTask;

public final class HoneycombAsyncTaskExecInterface implements TaskExecutor {
    @Override // app.executor.TaskExecutor
    public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, args);
    }
}
