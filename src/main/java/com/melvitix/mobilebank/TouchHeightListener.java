package com.melvitix.mobilebank;

import android.view.MotionEvent;
import android.view.View;

/**
 * 触摸高度监听器
 * 记录触摸点的Y坐标位置
 */
class TouchHeightListener implements View.OnTouchListener{

    final MainActivity activity;

    /**
     * 构造触摸监听器
     * @param activity MainActivity实例
     */
    TouchHeightListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * 触摸事件回调
     * 记录触摸Y坐标，touchBlocked为false时消费事件
     * @param v 被触摸的视图
     * @param event 触摸事件
     * @return 是否消费了事件
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Y is relative to the touched view. It is later compared with the visible height when the
        // keyboard opens.
        activity.touchHeight = event.getY();
        // Consuming the event means the view's own touch handling never sees it.
        return !activity.touchBlocked;
    }
}
