/*
 * Runnable that asks FidoAppSDK whether a fingerprint is present for the activity, then hands the
 * result to FingerprintStatusRunnable on the UI thread.
 */
package com.melvitix.mobilebank;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.FidoAppSDK;

class FingerprintCheckRunnable implements Runnable{

    final MainActivityHandler owner;

    FingerprintCheckRunnable(MainActivityHandler owner){
        this.owner = owner;
    }

    @Override
    public void run() {
        FidoAppSDK api = FidoAppSDK.getInstance();
        final FIDOReInfo info = api.isHaveFinger(owner.activity);
        // The SDK call runs on whichever thread executes this runnable. Only the reply to the page
        // is moved to the UI thread.
        owner.activity.runOnUiThread(new FingerprintStatusRunnable(this, info));

    }
}
