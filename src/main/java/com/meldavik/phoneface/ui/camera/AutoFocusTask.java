/*
 * Runs off the main thread. It waits two seconds, then restarts auto-focus through its manager,
 * but only if the manager is still focusing.
 */
package com.meldavik.phoneface.ui.camera;

import android.os.AsyncTask;

import com.meldavik.utils.Logs;

final class AutoFocusTask extends AsyncTask<Object, Object, Object> {
    final AutoFocusManager autoFocusManager;

    AutoFocusTask(AutoFocusManager autoFocusManager) {
        this.autoFocusManager = autoFocusManager;
    }

    @Override // android.os.AsyncTask
    protected Object doInBackground(Object... voids) {
        try {
            // If cancel(true) interrupts the sleep, the exception is only logged. The flag check
            // below still stops the restart, because cancelAutoFocus has already cleared focusing.
            Thread.sleep(2000L);
        } catch (InterruptedException e) {
            Logs.e(AutoFocusManager.TAG, "InterruptedException");
        }
        // Takes the manager's lock so the check and the restart cannot interleave with
        // cancelAutoFocus.
        synchronized (this.autoFocusManager) {
            if (this.autoFocusManager.focusing) {
                this.autoFocusManager.startAutoFocus();
            }
        }
        return null;
    }
}
