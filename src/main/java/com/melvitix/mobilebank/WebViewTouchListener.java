/*
 * Touch listener for the web view. On finger down, it records the point, sets touchDown and
 * dismisses input UI: the popup is hidden, and the system keyboard is hidden unless inputMode is 2
 * with inputFlag "1".
 */
package com.melvitix.mobilebank;

import android.view.MotionEvent;
import android.view.View;

/**
 * WebView触摸监听器
 * 处理WebView区域的触摸事件，用于键盘隐藏
 */
class WebViewTouchListener implements View.OnTouchListener{

    final MainActivity activity;

    WebViewTouchListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activity.touchDownX = event.getX();
                activity.touchDownY = event.getY();
                activity.touchDown = true;
                // Below SDK level 15, every touch sends message 10, and the special input mode
                // sends 13 instead of hiding the keyboard. From level 15 up, the special mode
                // sends neither message.
                if (activity.util.getSdkVersion() < 15) {
                    activity.handler.sendEmptyMessage(10);
                    if (activity.inputMode == 2 && activity.inputFlag.equals("1")) {
                        activity.handler.sendEmptyMessage(13);
                    } else {
                        activity.HideSystemKeyboard();
                    }
                    activity.popupView.setVisibility(View.GONE);
                } else {
                    if (activity.inputMode != 2 || !activity.inputFlag.equals("1")) {
                        activity.handler.sendEmptyMessage(10);
                        activity.HideSystemKeyboard();
                    }
                    activity.popupView.setVisibility(View.GONE);
                }

                break;
        }
        // Returning true reports every event, including moves and ups, as consumed, so the view's
        // own onTouchEvent is not called for them.
        return true;
    }
}
