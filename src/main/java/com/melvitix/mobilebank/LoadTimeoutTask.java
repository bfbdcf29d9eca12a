/*
 * TimerTask that runs when a page load takes too long. It reports the failure through
 * doSendErrorLog, sends message 1 to the handler and stops loadTimer.
 */
package com.melvitix.mobilebank;

import android.util.Log;

import java.util.TimerTask;

/**
 * 页面加载超时任务
 * 处理页面加载超时情况
 */
class LoadTimeoutTask extends TimerTask {

    final MainActivity activity;

    /**
     * 运行加载超时处理
     * 发送错误日志，通知处理器，取消定时器
     */
    @Override
    public void run() {
        activity.doSendErrorLog("Communication failure:Load timeout");
        activity.handler.sendEmptyMessage(1);
        Log.e("webview", "加载超时");
        // Cancelling and purging stop the shared timer, so no further tasks scheduled on it run.
        // The null check covers the case where loadTimer is not set.
        if (activity.loadTimer != null) {
            activity.loadTimer.cancel();
            activity.loadTimer.purge();
        }
    }

    /**
     * 构造加载超时任务
     * @param activity MainActivity实例
     */
    LoadTimeoutTask(MainActivity activity) {
        super();
        this.activity = activity;
    }
}
