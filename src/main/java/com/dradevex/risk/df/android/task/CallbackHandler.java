/*
 * Delivers the outcome of a device-info upload to each registered FraudCallback on the looper it
 * is given; DeviceInfoSubmitTask passes the main looper. A message with what 1 means success. Any
 * other message carries code and desc in its data bundle.
 */
package com.dradevex.risk.df.android.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradevex.risk.df.android.AntiFraudManager;
import com.dradevex.risk.df.android.FraudCallback;

import java.util.List;

class CallbackHandler extends Handler {
    final DeviceInfoSubmitTask task;

    CallbackHandler(DeviceInfoSubmitTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        List<FraudCallback> listeners = AntiFraudManager.getInstance().getListeners();
        // With no listeners, the message is dropped.
        if (listeners != null && listeners.size() != 0) {
            if (message.what == 1) {
                for (FraudCallback callback : listeners) {
                    // Each success callback receives the client key as read at delivery time, not
                    // at the moment the upload finished.
                    if (callback != null) {
                        callback.onSuccess(AntiFraudManager.getInstance().getClientKey());
                    }
                }
                return;
            }
            Bundle data = message.getData();
            // getData() supplies an empty bundle when none was set, in which case code and desc
            // arrive as null.
            if (data != null) {
                String code = data.getString("code");
                String desc = data.getString("desc");
                for (FraudCallback callback : listeners) {
                    if (callback != null) {
                        callback.onError(code, desc);
                    }
                }
            }
        }
    }
}
