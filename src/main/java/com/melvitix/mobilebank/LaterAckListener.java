/*
 * Negative "ask later" button of LatestVersionParser's optional-update dialog. It only posts
 * message 201507292 to MainActivity's handler and leaves the app running.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;

class LaterAckListener
implements
DialogInterface.OnClickListener {
    final LatestVersionParser owner;
    
    LaterAckListener(
    LatestVersionParser latestversionparser) {
        owner = latestversionparser;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        owner.owner.activity.handler
        .sendEmptyMessage(201507292);
    }
}
