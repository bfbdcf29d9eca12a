/*
 * Same behaviour as ConfirmExitFinishListener: a click posts message 21 to MainActivity's handler,
 * then finishes the activity through finishMain.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class ConfirmExitListener
implements
DialogInterface.OnClickListener {
    final MainActivity activity;
    
    ConfirmExitListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        activity.handler.sendEmptyMessage(21);
        activity.finishMain();
    }
}
