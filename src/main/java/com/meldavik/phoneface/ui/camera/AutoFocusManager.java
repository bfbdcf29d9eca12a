/*
 * Keeps the camera refocusing in a loop while auto-focus applies. The constructor decides once
 * whether the loop is used and starts the first focus. Each finished focus calls onAutoFocus,
 * which schedules an AutoFocusTask that waits and then calls startAutoFocus again. cancelAutoFocus
 * ends the loop by clearing focusing and cancelling the pending task. AutoFocusTask reads focusing
 * under this object's lock, the same lock the synchronized methods hold.
 */
package com.meldavik.phoneface.ui.camera;

import android.content.Context;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.preference.PreferenceManager;

import app.executor.TaskExecutor;
import app.executor.TaskExecutorFactory;

import com.meldavik.utils.Logs;

import java.util.ArrayList;
import java.util.Collection;

final class AutoFocusManager implements Camera.AutoFocusCallback {
    static final String TAG = AutoFocusManager.class.getSimpleName();
    /**
     * Filled by the static block with "auto" and "macro"; the camera's current focus mode must be
     * one of these for the loop to run.
     */
    private static final Collection<String> AUTO_FOCUS_MODES = new ArrayList<>(2);
    private final boolean autoFocusEnabled;
    /**
     * Set by startAutoFocus, cleared by cancelAutoFocus, and checked by onAutoFocus and
     * AutoFocusTask before either continues the loop.
     */
    boolean focusing;
    private AutoFocusTask autoFocusTask;
    private final Camera camera;
    private final TaskExecutor executor;

    AutoFocusManager(Context context, Camera camera) {
        this.camera = camera;
        this.executor = new TaskExecutorFactory().build();
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        String currentFocusMode = camera.getParameters().getFocusMode();
        // Both conditions must hold: the preference, which defaults to true, and a matching mode.
        // With the mode "continuous-picture" this is false, so startAutoFocus and cancelAutoFocus
        // never touch the camera's focus.
        this.autoFocusEnabled = sharedPrefs.getBoolean("preferences_auto_focus", true) && AUTO_FOCUS_MODES.contains(currentFocusMode);
        Logs.d(TAG, "Current focus mode '" + currentFocusMode + "'; use auto focus? " + this.autoFocusEnabled);
        startAutoFocus();
    }

    synchronized void startAutoFocus() {
        if (this.autoFocusEnabled) {
            this.focusing = true;
            try {
                this.camera.autoFocus(this);
            } catch (RuntimeException e) {
                // The exception is logged and swallowed. focusing stays true even though no
                // onAutoFocus callback will follow this failed call.
                Logs.e(TAG, "Unexpected exception while focusing");
            }
        }
    }

    synchronized void cancelAutoFocus() {
        if (this.autoFocusEnabled) {
            try {
                this.camera.cancelAutoFocus();
            } catch (RuntimeException e) {
                Logs.e(TAG, "Unexpected exception while cancelling focusing");
            }
        }
        // Runs even when auto-focus is disabled, so any task scheduled earlier is stopped and
        // dropped.
        if (this.autoFocusTask != null) {
            this.autoFocusTask.cancel(true);
            this.autoFocusTask = null;
        }
        this.focusing = false;
    }

    @Override // android.hardware.Camera.AutoFocusCallback
    public synchronized void onAutoFocus(boolean success, Camera camera) {
        // The success flag is ignored, so a failed focus is retried just like a successful one.
        // After cancelAutoFocus, a late callback finds focusing false and schedules nothing.
        if (this.focusing) {
            this.autoFocusTask = new AutoFocusTask(this);
            this.executor.execute(this.autoFocusTask);
        }
    }

    static {
        AUTO_FOCUS_MODES.add("auto");
        AUTO_FOCUS_MODES.add("macro");
    }
}
