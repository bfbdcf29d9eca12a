/*
 * Request callback for the version check that feeds VersionInfoCallback. A reply body is handed
 * with a new VersionInfoCallback to AsyncRequest.parseAndroidClient.
 */
package com.melvitix.mobilebank;

import android.util.Log;

import com.melvitix.util.AsyncRequest;
import com.melvitix.util.RequestResultCallback;

class VersionCheckCallback
implements
RequestResultCallback {
    final MainActivity activity;
    
    VersionCheckCallback(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onFailure(String code, String message) {
        // Failure is only logged: no dialog and no handler message, unlike LatestVersionCallback.
        Log.e("MainActivity",
        new StringBuilder(
        String.valueOf(code)).append(
        "=====").append(message).toString());
    }

    @Override
    public void onSuccess(String code, String content) {
        AsyncRequest.parseAndroidClient(content,
        new VersionInfoCallback(this));
    }
}
