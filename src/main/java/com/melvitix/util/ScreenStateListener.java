/*
 * Told when the screen turns on or off, since ScreenStateReceiver forwards those broadcasts here.
 */
package com.melvitix.util;

public interface ScreenStateListener {   // 返回给调用者屏幕状态信息
    public void onScreenOn();

    public void onScreenOff();
}
