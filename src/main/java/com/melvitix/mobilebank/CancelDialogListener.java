/*
 * Dialog click listener bound to MainActivity whose onClick does nothing, so a click only has the
 * AlertDialog button's own dismissal effect.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class CancelDialogListener
implements
DialogInterface.OnClickListener {
    final MainActivity activity;
    
    CancelDialogListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
