/*
 * Reacts to soft keyboard changes. On close, it scrolls the web view back to the top, hides the
 * popup and posts messages 10 and 13. On open, it scrolls the web view up when the last touch
 * point, touchHeight, lies below the visible frame.
 */
package com.melvitix.mobilebank;

import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘状态监听器
 * 监听软键盘弹出/关闭状态，调整页面滚动位置
 */
class SoftKeyboardHandler implements SoftKeyboardStateHelper.SoftKeyboardStateListener {

    final MainActivity activity;

    /**
     * 构造键盘状态监听器
     * @param activity MainActivity实例
     */
    SoftKeyboardHandler(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * 软键盘关闭回调
     * 恢复页面滚动位置，隐藏输入相关视图
     */
    @Override
    public void onSoftKeyboardClosed() {
        activity.webView.scrollTo(0, 0);

        activity.popupView.setVisibility(View.GONE);

        activity.handler.sendEmptyMessage(10);
        activity.handler.sendEmptyMessage(13);
    }

    /**
     * 软键盘弹出回调
     * 如果触摸位置被遮挡，滚动页面使其可见
     * @param keyboardHeight 键盘高度
     */
    @Override
    public void onSoftKeyboardOpened(int keyboardHeight) {
        View decorView = activity.getWindow().getDecorView();

        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        // The visible height comes from the window's visible display frame, which shrinks by the
        // keyboard's height while the keyboard is open.
        int screenHeight = rect.bottom - rect.top;
        int totalHeight = decorView.getHeight();

        // 键盘弹起
        if (activity.touchHeight - screenHeight > 0) {
            // The scroll offset is the part of the decor view hidden by the keyboard. For example,
            // a total height of 2000 with 1200 visible scrolls by 800.
            activity.webView.scrollTo(0, totalHeight - screenHeight);
        }
    }
}
