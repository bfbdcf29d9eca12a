/*
 * Keyboard action listener for the Done action. It hides the popup view, and unless inputMode is 2
 * with inputFlag "1", it posts message 10 and hides the system keyboard.
 */
package com.melvitix.mobilebank;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

/**
 * 编辑器完成动作监听器
 * 监听键盘"完成"按钮，隐藏输入控件
 */
class EditorActionHideListener implements TextView.OnEditorActionListener {

    final MainActivity activity;

    EditorActionHideListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            activity.popupView.setVisibility(View.GONE);
            // Because of short-circuiting, inputFlag.equals is evaluated only when inputMode is 2.
            if (activity.inputMode != 2 || !activity.inputFlag.equals("1")) {
                activity.handler.sendEmptyMessage(10);
                activity.HideSystemKeyboard();
            }
        }
        // Returning false lets the default editor action handling run as well.
        return false;
    }
}
