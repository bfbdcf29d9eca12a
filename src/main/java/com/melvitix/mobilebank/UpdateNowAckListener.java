/*
 * "Update now" button of LatestVersionParser's optional-update dialog.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateNowAckListener
implements
DialogInterface.OnClickListener {
    final LatestVersionParser owner;
    
    UpdateNowAckListener(
    LatestVersionParser latestversionparser) {
        owner = latestversionparser;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        // Same steps as ForceUpdateListener: post 201507292, open the decrypted updateUrl in a
        // VIEW intent, and finish MainActivity. The message is posted before the activity is
        // finished.
        owner.owner.activity.handler
        .sendEmptyMessage(201507292);
        Uri uri = Uri.parse(owner.owner.activity.updateUrl);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        owner.owner.activity.startActivity(intent);
        owner.owner.activity.finishMain();
    }
}
