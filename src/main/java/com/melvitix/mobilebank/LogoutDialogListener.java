package com.melvitix.mobilebank;

import android.content.DialogInterface;

/**
 * 对话框确认监听器
 * 通知处理器后结束主界面
 */
class LogoutDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    /**
     * 构造对话框监听器
     * @param activity MainActivity实例
     */
    LogoutDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 点击事件回调
     * @param dialog 对话框实例
     * @param which 按钮标识
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The message is queued before finishMain, so it is posted even though the activity
        // finishes right after.
        activity.handler.sendEmptyMessage(21);
        activity.finishMain();
    }
}
