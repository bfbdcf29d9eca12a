/*
 * Forwards screen-on and screen-off broadcasts to owner.listener and saves each received action in
 * lastAction. Any other action is ignored.
 */
package com.melvitix.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 屏幕状态的广播接收者
 */
class ScreenStateReceiver extends BroadcastReceiver {
    private String lastAction = null;
    final ScreenMonitor owner;

    ScreenStateReceiver(ScreenMonitor screenMonitor) {
        this.owner = screenMonitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        lastAction = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(lastAction)) {
            // 屏幕亮了
            owner.listener.onScreenOn();
        } else if (Intent.ACTION_SCREEN_OFF.equals(lastAction)) {
            // 屏幕暗了
            owner.listener.onScreenOff();
        }
    }

}
