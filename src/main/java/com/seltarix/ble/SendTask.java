/*
 * Runnable run on the sender thread by sendApdu: it wraps pendingApdu in a CCID command block and
 * writes it to bulk-out, waiting up to 3000 ms, and only logs the result.
 */
package com.seltarix.ble;

import android.util.Log;

import com.seltarix.util.HexUtil;

final class SendTask implements Runnable {
    private UsbCcidTransport parent;

    SendTask(UsbCcidTransport parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        byte cmd[] = null;

        cmd = UsbCcidTransport.buildCcidCommand(this.parent.pendingApdu);
        String cbHexString = HexUtil.hexString(cmd);
        Log.d(this.parent.logTag, "Apdu to send is   " + cbHexString);

        int result = this.parent.connection.bulkTransfer(this.parent.bulkOutEndpoint, cmd, cmd.length,
                3000);
        Log.d(this.parent.logTag, "out:" + result);
    }
}
