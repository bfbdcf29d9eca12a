/*
 * Negative button of VersionInfoCallback's optional-update dialog. onClick is empty, so the click
 * only dismisses the dialog and nothing else changes.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class LaterUpdateListener
implements
DialogInterface.OnClickListener {
    final VersionInfoCallback owner;
    
    LaterUpdateListener(
    VersionInfoCallback versioninfocallback) {
        owner = versioninfocallback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
    }
}
