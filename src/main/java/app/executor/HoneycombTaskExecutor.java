/*
 * Starts an AsyncTask through its plain execute call, passing the given parameters.
 */
package app.executor;

import android.os.AsyncTask;

public final class HoneycombTaskExecutor implements TaskExecutor {

    @Override
    public <T> void execute(AsyncTask<T, ?, ?> task, T... args) {
        task.execute(args);
    }

}
