/*
 * Click listener tied to MainActivity with an empty onClick; clicking only triggers the dialog
 * button's built-in dismissal.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class DismissDialogListener
implements
DialogInterface.OnClickListener {
    final MainActivity activity;
    
    DismissDialogListener(MainActivity mainactivity) {
        activity = mainactivity;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
    }
}
