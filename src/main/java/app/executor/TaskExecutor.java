/*
 * Abstracts how an AsyncTask is started with its parameters.
 */
package app.executor;

import android.os.AsyncTask;

public interface TaskExecutor {
    <T> void execute(AsyncTask<T, ?, ?> task, T... args);
}
