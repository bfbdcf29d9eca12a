/*
 * Dialog button listener that closes the main activity through finishMain and ignores which button
 * was pressed.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener{

    final MainActivity activity;

    FinishDialogListener(MainActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finishMain();
    }
}
