/*
 * Runs on the UI thread with the FIDO check result. It answers the page callback at callbackIndex
 * with '0' when the status is SUCCESS and '1' for any other status.
 */
package com.melvitix.mobilebank;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.commlib.api.FidoStatus;

class FingerprintStatusRunnable implements Runnable {

    /**
     * owner.owner reaches the MainActivityHandler through the FingerprintCheckRunnable that
     * created this runnable.
     */
    final FingerprintCheckRunnable owner;
    private final FIDOReInfo info;

    FingerprintStatusRunnable(FingerprintCheckRunnable owner, FIDOReInfo info){
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void run() {
        if (info.getStatus() == FidoStatus.SUCCESS) {
            String javascript = "javascript:csii__callback[" + owner.owner.activity.callbackIndex + "]('0')";
            owner.owner.activity.loadUrlByVersion(javascript);
        } else {
            String javascript = "javascript:csii__callback[" + owner.owner.activity.callbackIndex + "]('1')";
            owner.owner.activity.loadUrlByVersion(javascript);
        }
    }
}
