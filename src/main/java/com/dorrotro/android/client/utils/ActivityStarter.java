package com.dorrotro.android.client.utils;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;

/**
 * Starts an activity and blocks the calling (non-UI) thread until the activity hands its result
 * back through {@link #setResult(int, Object)} or the wait times out (null).
 */
public class ActivityStarter {

    private static final long TIMEOUT_SECONDS = 60;
    private static final SparseArray<Object> inParams = new SparseArray<>();
    private static final SparseArray<SynchronousQueue<Object>> results = new SparseArray<>();

    public static Object startActivityForResult(Context context, Intent intent, Object in, int requestCode) {
        SynchronousQueue<Object> queue = new SynchronousQueue<>();
        synchronized (results) {
            inParams.put(requestCode, in);
            results.put(requestCode, queue);
        }
        try {
            context.startActivity(intent);
            return queue.poll(TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            Logger.e("ActivityStarter", "startActivityForResult", e);
            return null;
        } finally {
            synchronized (results) {
                inParams.remove(requestCode);
                results.remove(requestCode);
            }
        }
    }

    /**
     * @return the input parameters of the pending request
     */
    public static Object getInParams(int requestCode) {
        synchronized (results) {
            return inParams.get(requestCode);
        }
    }

    /**
     * Called by the started activity with its outcome.
     */
    public static void setResult(int requestCode, Object result) {
        SynchronousQueue<Object> queue;
        synchronized (results) {
            queue = results.get(requestCode);
        }
        if (queue != null && result != null) {
            queue.offer(result);
        }
    }
}
