package com.melvitix.mobilebank;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 输入框完成操作监听器
 * 处理输入框键盘完成按钮的响应
 */
class EditorDoneListener implements TextView.OnEditorActionListener {

    /** MainActivity实例引用 */
    final MainActivity activity;

    /**
     * 构造输入框完成监听器
     * @param activity MainActivity实例
     */
    EditorDoneListener(MainActivity activity){
        this.activity = activity;
    }

    /**
     * 编辑器动作回调
     * 点击完成按钮时隐藏输入浮层和系统键盘
     * @param v 输入框视图
     * @param actionId 动作ID
     * @param event 按键事件
     * @return 不拦截事件
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Unlike EditorActionHideListener, this hides on Done whatever inputMode and inputFlag
        // are.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.popupView.setVisibility(View.GONE);
            // The handler message goes out before the system keyboard is hidden, matching the
            // other Done listener's order.
            activity.handler.sendEmptyMessage(10);
            activity.HideSystemKeyboard();
        }
        return false;
    }
}
