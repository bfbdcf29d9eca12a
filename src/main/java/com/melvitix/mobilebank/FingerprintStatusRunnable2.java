/*
 * Runs on the UI thread with the FIDO info returned to FingerprintCheckRunnable2, and keeps a
 * reference back to that runnable.
 */
package com.melvitix.mobilebank;

import com.ixdario.appsdk.FIDOReInfo;
import com.ixdario.appsdk.commlib.api.FidoStatus;

class FingerprintStatusRunnable2 implements Runnable {
    final FingerprintCheckRunnable2 outer;
    /**
     * The result of isHaveFinger, computed before this runnable was posted.
     */
    private final FIDOReInfo ret;

    FingerprintStatusRunnable2(FingerprintCheckRunnable2 runnable, FIDOReInfo info) {
        this.outer = runnable;
        this.ret = info;
    }

    @Override
    public void run() {
        // the status is read but not acted upon
        this.ret.getStatus();
        FidoStatus status = FidoStatus.SUCCESS;
    }
}
