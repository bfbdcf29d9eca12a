/*
 * OK-button handler for the already-latest dialog built by LatestVersionParser. It cancels the
 * dialog and posts message 201507292 to MainActivity's handler, which it reaches through the
 * parser's owning callback.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class AlreadyLatestListener
implements
DialogInterface.OnClickListener {
    final LatestVersionParser owner;
    
    AlreadyLatestListener(
    LatestVersionParser latestversionparser) {
        owner = latestversionparser;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        dialoginterface.cancel();
        owner.owner.activity.handler
        .sendEmptyMessage(201507292);
    }
}
