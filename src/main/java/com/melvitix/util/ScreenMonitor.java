package com.melvitix.util;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 屏幕状态监听：注册屏幕亮/暗的广播，交给ScreenStateListener
 */
public class ScreenMonitor {
    private Context context;
    private ScreenStateReceiver receiver;
    ScreenStateListener listener;

    public ScreenMonitor(Context context, ScreenStateListener listener) {
        this.context = context;
        this.listener = listener;
        receiver = new ScreenStateReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        context.registerReceiver(receiver, filter);
    }

    /** 停止监听 */
    public void unregisterListener() {
        context.unregisterReceiver(receiver);
    }
}
