/*
 * OK-button handler for the dialog LatestVersionCallback shows when the version request fails. It
 * just cancels the dialog and does not touch its owner.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class DismissLatestListener
implements
DialogInterface.OnClickListener {
    final LatestVersionCallback owner;
    
    DismissLatestListener(
    LatestVersionCallback latestversioncallback) {
        owner = latestversioncallback;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
    }
}
