/*
 * TimerTask that posts message 13 to the activity handler and then asks the input method manager
 * to hide the soft keyboard for inputView's window.
 */
package com.melvitix.mobilebank;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class HideKeyboardTask extends TimerTask {

    final MainActivity activity;

    HideKeyboardTask(MainActivity activity){
        super();
        this.activity = activity;
    }


    @Override
    public void run() {
        activity.handler.sendEmptyMessage(13);
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was shown, not only when it was shown implicitly.
        imm.hideSoftInputFromWindow(activity.inputView.getWindowToken(), 0);
    }
}
