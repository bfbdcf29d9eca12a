/*
 * Confirm-button listener for a finger-login prompt: it saves the gesture flags "N" and "N" for
 * the current user sequence, then asks the page to run gs_fingerLogin through loadUrlbyCallback
 * with code 20191212.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class FingerLoginConfirmListener implements DialogInterface.OnClickListener {
    final MainActivity.MyJavaScriptInterface jsInterface;

    FingerLoginConfirmListener(MainActivity.MyJavaScriptInterface jsInterface) {
        this.jsInterface = jsInterface;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String currentUserSeq = this.jsInterface.activity.userPreferences.getCurrentUserSeq();
        this.jsInterface.activity.userPreferences.saveGestureFlags(currentUserSeq, "N", "N");
        this.jsInterface.activity.loadUrlbyCallback("javascript:gs_fingerLogin()", 20191212);
    }
}
