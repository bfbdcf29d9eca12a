/*
 * Only button of VersionInfoCallback's non-cancelable forced-update dialog. It opens updateUrl in
 * a VIEW intent and finishes MainActivity, posting no handler message, unlike its
 * LatestVersionParser counterpart.
 */
package com.melvitix.mobilebank;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

class UpdateNowListener
implements
DialogInterface.OnClickListener {
    final VersionInfoCallback owner;
    
    UpdateNowListener(
    VersionInfoCallback versioninfocallback) {
        owner = versioninfocallback;
    }

    @Override
    public void onClick(DialogInterface dialoginterface, int i) {
        Uri uri = Uri.parse(owner.owner.activity.updateUrl);
        Intent intent = new Intent("android.intent.action.VIEW", uri);
        owner.owner.activity.startActivity(intent);
        owner.owner.activity.finishMain();
    }
}
