package com.melvitix.mobilebank;

/**
 * 滚动尺寸变化监听器
 * 监听滚动容器大小变化，计算键盘高度
 */
class ScrollChangeListener implements com.melvitix.core.view.SizeChangeListener {

    /** MainActivity实例引用 */
    final MainActivity activity;

    /**
     * 构造滚动尺寸监听器
     * @param activity MainActivity实例
     */
    ScrollChangeListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * 尺寸变化回调
     * 当高度减小时（键盘弹出），计算键盘高度
     * @param w 新宽度
     * @param h 新高度
     * @param oldw 原宽度
     * @param oldh 原高度
     */
    @Override
    public void onResize(int w, int h, int oldw, int oldh) {
        // 键盘弹起
        if (h < oldh) {
            // Only shrinking updates keyboardHeight, and growing keeps the last value. For
            // example, 1800 to 1000 stores 800.
            activity.keyboardHeight = Math.abs(h - oldh);
        }
    }
}
