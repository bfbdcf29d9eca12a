/*
 * Logs the outcome of a status upload on the looper it is given. A message with what 1 logs
 * success; any other message logs the code and desc from its data bundle. It does not notify
 * FraudCallback listeners.
 */
package com.dradevex.risk.df.android.task;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.dradevex.risk.df.android.device.LogUtils;

class StatusHandler extends Handler {
    final StatusSubmitTask task;

    StatusHandler(StatusSubmitTask task, Looper looper) {
        super(looper);
        this.task = task;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        if (message.what == 1) {
            LogUtils.logInfo("状态提交成功");
            return;
        }
        Bundle data = message.getData();
        if (data != null) {
            LogUtils.logInfo("状态提交失败 code:" + data.getString("code") + " desc:" + data.getString("desc"));
        }
    }
}
