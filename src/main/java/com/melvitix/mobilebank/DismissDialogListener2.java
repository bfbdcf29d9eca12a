/*
 * Negative-button listener for the network alert that NetworkErrorHandler shows; a click just
 * dismisses the dialog and leaves the app where it was.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final NetworkErrorHandler parentHandler;

    DismissDialogListener2(NetworkErrorHandler parentHandler) {
        this.parentHandler = parentHandler;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
