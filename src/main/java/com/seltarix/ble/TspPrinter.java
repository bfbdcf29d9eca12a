package com.seltarix.ble;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Arrays;

import com.seltarix.api.CardRequest;
import com.seltarix.api.DataBuffer;
import com.seltarix.api.StatusCodes;
import com.seltarix.logging.Logger2;
import com.seltarix.util.BufferSizes;
import com.seltarix.util.HexUtil;

/**
 * Callers block in waitReady and sendCommand, polling shared fields. BusyWaiter counts elapsed
 * ticks on the wait thread, and MessageHandler fills printerStatus and replyBuffer on the message
 * thread.
 */
public final class TspPrinter implements StatusCodes, BufferSizes {

    // Custom debug 
    private static final boolean debugEnabled = true;

    private static int waitTimeoutA = 7;
    private static int waitTimeoutB = 8;
    private static int waitTimeoutC = 9;

    private static int modeSingle = 1;
    private static int modeMulti = 2;
    private static int frameCounter = 3;
    private static int modeCode = 4;
    private static int modeTest = 5;

    private static String toastKey = "toast";

    private static int statusOk = 1;
    private static int statusBusy = 2;
    private static int statusPaper = 3;
    private static int statusCover = 4;
    private static int statusHead = 5;
    private static int statusError = 6;



    private boolean verbose = debugEnabled;
    private boolean checkA = debugEnabled;
    private boolean checkB = debugEnabled;
    private boolean checkC;
    private boolean checkD;

    /**
     * The top stack frame of a fresh exception is this static initializer, so this yields this
     * class's name.
     */
    private static String className = new Exception().getStackTrace()[0].getClassName();
    private static String logTag = "<" + className + ">";

    private static int bufferSize = 10;
    private BluetoothAdapter bluetoothAdapter;
    private byte[] commandBuffer;
    private SocketConnection connection;
    public DataBuffer replyBuffer;
    volatile int waitCount;
    volatile boolean waiting;

    public TspPrinter(Context context) {
        if (this.verbose || this.checkA) {
        }

        if (this.checkB) {
        }

        // The first bufferSize (10) bytes of every packet are this header.
        this.commandBuffer = new byte[bufferSize];
        this.connection = null;
        this.replyBuffer = new DataBuffer();
        this.waitCount = 0;
        this.waiting = false;
        this.waitThread = null;
        this.messageThread = null;
        this.waitHandler = null;
        this.messageHandler = null;
        this.printerStatus = 0;
        this.context = null;

        this.waitPoller = new BusyWaiter(this);

        this.context = context;

        // The wait thread runs only BusyWaiter. Incoming messages are handled on a separate
        // thread, so they keep arriving while a caller sleeps.
        this.waitThread = new HandlerThread("tspWait");
        this.waitThread.start();
        this.waitHandler = new Handler(this.waitThread.getLooper());
        this.messageThread = new HandlerThread("tspMessage");
        this.messageThread.start();
        this.messageHandler = new MessageHandler(this, this.messageThread.getLooper());
        this.connection = new SocketConnection(context, this.messageHandler);
    }
    
    /**
     * Resister some params
     */
    private static int configureParams(CardRequest[] cardRequest) {
        // 128 << 10 is 131072. The array needs at least two elements.
        cardRequest[1].type = 128 << 10;
        cardRequest[1].debug = true;

        return 0;
    }

    // Connects and waits until the connection reports state 3
    public final int waitReady(CardRequest request) {
        if (request.debug) {
            request.param = 1;
            request.code = 1;
            request.retryCount = 2;
            // The counter and flag are set before posting the poller, so counting starts from
            // zero.
            this.waitCount = 0;
            this.waiting = true;
            // disconnect() clears the connection, so a later wait makes a new one.
            if (this.connection == null) {
                this.connection = new SocketConnection(this.context, this.messageHandler);
            }
            this.connection.connect();
            synchronized (this.waitHandler) {
                this.waitHandler.post(this.waitPoller);
            }

            while (true) {
                // The deadline comes from BusyWaiter ticks, not from these 5 ms sleeps.
                if (this.waitCount < 100) {
                    if (this.connection.state != 3) {
                        try {
                            Thread.sleep(5L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            this.waiting = false;
                            this.waitHandler.removeCallbacks(this.waitPoller);
                            request.flags = this.connection.state;
                            return Integer.MIN_VALUE;
                        }

                        continue;
                    }

                    // Clearing waiting ends BusyWaiter's loop. removeCallbacks drops the poller if
                    // it has not started yet.
                    this.waiting = false;
                    this.waitHandler.removeCallbacks(this.waitPoller);
                    request.flags = this.connection.state;
                    return 0;
                }

                this.waiting = false;
                this.waitHandler.removeCallbacks(this.waitPoller);
                request.flags = this.connection.state;
                return Integer.MIN_VALUE;
            }
        }

        return -2147479550;
    }

    public final int sendCommandDefault(CardRequest request, DataBuffer reply) {
        return this.sendCommand(request, "0000000000", reply);
    }

    /**
     * Only runs while printerStatus is statusPaper (3) and a connection is held. Otherwise it
     * returns Integer.MIN_VALUE at once, with the status in request.flags. command is hex, two
     * characters per byte.
     */
    public final int sendCommand(CardRequest request, String command, DataBuffer reply) {
        byte[] payload;
        if (this.printerStatus == statusPaper && this.connection != null) {
            int length = command.length() / 2;
            byte[] lengthBytes = HexUtil.lengthBytes(length);
            Arrays.fill(this.commandBuffer, (byte) 0);
            this.commandBuffer[0] = 111;

            for (int i = 0; i < lengthBytes.length; ++i) {
                this.commandBuffer[i + 1] = lengthBytes[i];
            }

            payload = HexUtil.hexToBytes(command);
            // For example, a 5-byte command gives a 15-byte packet. The packet is only logged;
            // sendString receives the hex string.
            byte[] packet = new byte[length + bufferSize];
            System.arraycopy(this.commandBuffer, 0, packet, 0, bufferSize);
            System.arraycopy(payload, 0, packet, bufferSize, command.length() / 2);
            if (this.verbose) {
                String sendHex = HexUtil.hexOf(packet);
                Logger2.debug(logTag, "SendStr=" + sendHex);
            }

            // Send msg to printer
            this.replyBuffer.offset = 0;
            // replyBuffer.offset was just zeroed. The wait loop treats a nonzero offset, set by
            // MessageHandler, as a reply having arrived.
            this.connection.sendString(command);
            this.waitCount = 0;
            this.waiting = true;
            synchronized (this.waitHandler) {
     
                // Busy wait print response
                this.waitHandler.post(this.waitPoller);
            }

            while (true) {
                // 500 ticks is about 25 seconds.
                if (this.waitCount < 500) {
                    if (this.replyBuffer.offset == 0) {
                        try {
                            Thread.sleep(5L);
                        } catch (InterruptedException e) {
                            Thread.currentThread().interrupt();
                            this.waiting = false;
                            this.waitHandler.removeCallbacks(this.waitPoller);
                            request.flags = this.printerStatus;
                            return Integer.MIN_VALUE;
                        }

                        continue;
                    }

                    reply.offset = this.replyBuffer.offset;
                    reply.dataLength = this.replyBuffer.dataLength;
                    // reply.buffer must hold at least dataLength bytes.
                    System.arraycopy(this.replyBuffer.buffer, 0, reply.buffer, 0, reply.dataLength);
                    request.flags = this.printerStatus;
                    this.waiting = false;
                    this.waitHandler.removeCallbacks(this.waitPoller);
                    if (this.verbose) {
                        // Logs two bytes beyond dataLength, which are the trailing bytes
                        // MessageHandler removed from the length.
                        String rcvHex = HexUtil.bytesToHex(this.replyBuffer.buffer, reply.dataLength + 2);
                        Logger2.debug(logTag, "RcvStr=" + rcvHex);
                    }

                    return 0;
                }

                this.waiting = false;
                this.waitHandler.removeCallbacks(this.waitPoller);
                request.flags = this.printerStatus;
                return Integer.MIN_VALUE;
            }
        } else {
            request.flags = this.printerStatus;
            return Integer.MIN_VALUE;
        }
    }

    volatile int printerStatus;
    Context context;
    private HandlerThread waitThread;
    private Handler waitHandler;
    private HandlerThread messageThread;
    private Handler messageHandler;
    private Runnable waitPoller;

    // release resources by your self
    public final void release() {
        if (this.connection != null) {
            this.connection.disconnect();
        }

        if (this.waitThread != null) {
            this.waitThread.quit();
            this.waitThread = null;
        }

        if (this.messageThread != null) {
            this.messageThread.quit();
            this.messageThread = null;
        }
    }

    public final int disconnect(CardRequest request) {
        request.param = 0;
        if (this.connection != null) {
            // Once connection is null, a later release() skips its disconnect call.
            this.connection.disconnect();
            this.connection = null;
        }

        return 0;
    }

}
