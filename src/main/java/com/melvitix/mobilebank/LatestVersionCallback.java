/*
 * Result callback for a version request started from MainActivity. A reply body is handed with a
 * new LatestVersionParser to AsyncRequest.parseAndroidClient, which leads to the update or
 * already-latest dialog, while a failure is treated as having no newer version.
 */
package com.melvitix.mobilebank;

import android.app.AlertDialog;
import android.util.Log;

import com.melvitix.util.AsyncRequest;
import com.melvitix.util.RequestResultCallback;

class LatestVersionCallback
implements
RequestResultCallback {
    final MainActivity activity;
    
    LatestVersionCallback(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onFailure(String code, String message) {
        // On failure the error is logged and message 201507292 is posted. The user then sees an
        // already-latest notice like the one a successful check gives, with an OK button that only
        // cancels.
        Log.e("MainActivity",
        new StringBuilder(
        String.valueOf(code)).append(
        "=====").append(message).toString());
        activity.handler.sendEmptyMessage(201507292);
        new AlertDialog.Builder(activity,
        android.R.style.Theme_DeviceDefault_Light_Dialog_Alert).setTitle("提示信息")
        .setIcon(android.R.drawable.ic_dialog_info)
        .setMessage("当前已是最新版本！").setCancelable(true)
        .setPositiveButton("确定", new DismissLatestListener(this))
        .show();
    }

    @Override
    public void onSuccess(String code, String content) {
        AsyncRequest.parseAndroidClient(content,
        new LatestVersionParser(this));
    }
}
