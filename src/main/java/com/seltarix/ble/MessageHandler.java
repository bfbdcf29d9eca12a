package com.seltarix.ble;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.seltarix.api.DataBuffer;
import com.seltarix.util.HexUtil;

/**
 * Runs on the tspMessage thread. Message 1 updates printer status, 2 delivers received bytes, and
 * 5 shows a toast.
 */
final class MessageHandler extends Handler {
    private TspPrinter printer;

    MessageHandler(TspPrinter printer, Looper looper) {
        super(looper);
        this.printer = printer;
    }

    @Override
    public final void handleMessage(Message msg) {

        DataBuffer reply;
        switch (msg.what) {
            case 1:
                this.printer.printerStatus = msg.arg1;
                break;
            case 2:
                byte[] data = (byte[]) msg.obj;
                this.printer.replyBuffer.dataLength = msg.arg1;
                // Copies out of StreamReader's buffer, which the next read reuses.
                System.arraycopy(data, 0, this.printer.replyBuffer.buffer, 0, this.printer.replyBuffer.dataLength);
                reply = this.printer.replyBuffer;
                // offset receives a checksum over all received bytes. The length then drops the
                // last two, so 12 bytes read gives dataLength 10.
                reply.offset = HexUtil.checksum(this.printer.replyBuffer.buffer, this.printer.replyBuffer.dataLength);
                this.printer.replyBuffer.dataLength -= 2;
                break;
            case 5:
                // Duration 0 is Toast.LENGTH_SHORT.
                Toast.makeText(this.printer.context, msg.getData().getString("toast"), 0).show();
                break;
        }

    }
}
