/*
 * TimerTask that toggles the soft keyboard with SHOW_IMPLICIT and HIDE_NOT_ALWAYS, then posts
 * message 11 to the activity handler.
 */
package com.melvitix.mobilebank;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {

    final MainActivity activity;

    ShowKeyboardTask(MainActivity activity){
        super();
        this.activity = activity;
    }


    @Override
    public void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput hides the keyboard if it is already showing, so this shows it only when
        // it runs while the keyboard is closed.
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
        activity.handler.sendEmptyMessage(11);
    }
}
