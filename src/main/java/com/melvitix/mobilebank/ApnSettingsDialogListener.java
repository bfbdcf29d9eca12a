/*
 * Dialog button listener that sends the user to the system APN settings screen and then closes the
 * main activity through finishMain.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

/**
 * 网络设置对话框确认监听器
 * 处理网络设置对话框点击确认事件
 */
class ApnSettingsDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    /**
     * 构造网络设置监听器
     * @param activity MainActivity实例
     */
    ApnSettingsDialogListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * 点击事件回调
     * @param dialog 对话框实例
     * @param which 按钮标识
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(Settings.ACTION_APN_SETTINGS);
        activity.startActivity(intent);
        // finishMain runs after startActivity, so the settings screen is launched before the main
        // activity is told to finish.
        activity.finishMain();
    }
}
