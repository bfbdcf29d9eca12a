/*
 * Background thread that reads one transfer from the reader's interrupt endpoint and logs it. It
 * takes connection and interruptEndpoint from the owning UsbCcidTransport, so
 * findAndClaimInterface must have set them before start. It queues a 300-byte read, waits on the
 * shared connection and gives up after ten completions that belong to other requests.
 */
package com.seltarix.ble;

import android.hardware.usb.UsbRequest;
import android.util.Log;

import java.nio.ByteBuffer;

import com.seltarix.api.DataBuffer;
import com.seltarix.util.HexUtil;

final class InterruptReceiver extends Thread {

    private UsbCcidTransport parent;

    InterruptReceiver(UsbCcidTransport parent) {
        this.parent = parent;
    }

    @Override
    public final void run() {
        Log.d(this.parent.logTag, "inMax is " + 300);
        ByteBuffer inBuffer = ByteBuffer.allocate(300);
        UsbRequest usbRequest = new UsbRequest();
        DataBuffer response = new DataBuffer();
        boolean ret = usbRequest.initialize(this.parent.connection, this.parent.interruptEndpoint);

        if (!ret) {
            Log.d("initialize ", "receive_data( ) usbRequest intEndPoint initialize fail");
        } else {

            Log.d("initialize ", "receive_data( ) usbRequest intEndPoint initialize OK");
        }

        int count = 0;
        while (true) {
            if (count >= 10) {

                break;
            }
            ret = usbRequest.queue(inBuffer, 300);
            if (!ret) {
                Log.d("queue ", "receive_data( ) usbRequest queue fail");
            } else {

                Log.d("queue ", "receive_data( )usbRequest queue OK");
            }
            // requestWait returns whichever queued request on this connection finishes first. A
            // completion of another request, such as the bulk-in read in sendApdu, therefore
            // counts as a miss here.
            if (this.parent.connection.requestWait() == usbRequest) {

                Log.d("yfp ", "receive_data( ) connection.requestWait() == usbRequest");

                byte[] rawResponse = inBuffer.array();
                String s = HexUtil.hexString(rawResponse).substring(0, 50);
                Log.d(this.parent.logTag, "rawreceive_data( )  response  " + s);

                break;

            } else {
                count++;
                Log.d(this.parent.logTag, "receive_data( ) count  " + count);
            }
        }
        usbRequest.close();
    }
}
