/*
 * Owns the streams of one connected socket for ChatService. run is a background loop that gathers
 * bytes into a 1024-byte buffer, finds each frame from a 3-byte header and posts it to the service
 * handler as message 2 with the frame length in arg1. write sends a chunk and posts it as message
 * 3. sendAndReceive instead writes and reads one reply on the caller's thread, using a 5-byte
 * header. cancel2 marks the thread cancelled before closing the socket, so the read errors this
 * causes are not reported as a lost link.
 */
package com.seltarix.ble;

import android.bluetooth.BluetoothSocket;

import com.seltarix.logging.Logger2;
import com.seltarix.util.HexUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

final class ConnectedThread extends Thread {
    private ChatService service;
    private final InputStream inputStream;
    private final OutputStream outputStream;
    private boolean running = false;
    /**
     * Volatile because cancel2 sets it on another thread while a read loop checks it.
     */
    private volatile boolean cancelled = false;
    private final BluetoothSocket socket;

    public ConnectedThread(ChatService service, BluetoothSocket socket) {
        super();
        OutputStream tmpOut = null;
        this.service = service;
        this.socket = socket;
        InputStream tmpIn = null;

        try {
            tmpIn = socket.getInputStream();
            tmpOut = socket.getOutputStream();
        } catch (IOException e) {
            // If the streams cannot be obtained they stay null.
            Logger2.error(ChatService.LOG_TAG, "temp sockets not created" + e);
        }

        this.inputStream = tmpIn;
        this.outputStream = tmpOut;
    }

    private static int indexOfTerminator(byte[] arrayBuffer) {
        int valindex = 0;

        for (int i = 0; i < arrayBuffer.length; ++i) {
            if (arrayBuffer[i] == 128) {
                valindex = i;
                break;
            }
        }

        return valindex;
    }

    /**
     * Closing the socket unblocks read() in run(), which then exits without reporting a lost link.
     */
    public final void cancel2() {
        this.cancelled = true;
        try {
            this.socket.close();
            Logger2.error(ChatService.LOG_TAG, "mConnectedThread cancel()  mmSocket.close() ");
        } catch (IOException e) {
            Logger2.error(ChatService.LOG_TAG, "close() of connect socket failed" + e);
        }

    }

    public final void write(byte[] buffer) {
        try {
            this.outputStream.write(buffer);
            // Posted only after the write returns; a failed write is logged and not posted.
            this.service.handler.obtainMessage(3, -1, -1, buffer).sendToTarget();
        } catch (IOException e) {
            Logger2.error(ChatService.LOG_TAG, "Exception during write" + e);
            return;
        }
    }

    public final void sendAndReceive(byte[] out) {
        // Reads at most 30 bytes per call and stops after the first complete reply, since running
        // is cleared then.
        byte[] buffer = new byte[1024];
        int bytes = 0;
        int i = 0;
        running = true;

        try {
            this.outputStream.write(out);
        } catch (IOException e) {
            Logger2.error(ChatService.LOG_TAG, "Exception during write" + e);
        }

        while(true) {
            while(this.running) {
                try {
                    // A buffer that fills without a whole reply is discarded and reading restarts
                    // at index 0.
                    if (bytes >= buffer.length) {
                        i = 0;
                        bytes = 0;
                    }
                    int n = this.inputStream.read(buffer, bytes, Math.min(30, buffer.length - bytes));
                    if (n < 0) {
                        throw new IOException("end of stream");
                    }
                    bytes = bytes + n;
                    HexUtil.bytesToHex(buffer, bytes);
                    byte[] indexx;
                    int k;
                    // bytes 1..4 hold the payload length, least significant byte first
                    if(bytes >= 5 && i == 0) {
                        indexx = new byte[4];

                        for(k = 0; k < 4; ++k) {
                            indexx[k] = buffer[4 - k];
                        }

                        // Bytes 1 to 4 are reversed before hex parsing, so 10 00 00 00 gives 16.
                        i = Integer.parseInt(HexUtil.bytesToHex(indexx), 16);
                    }

                    // The whole 1024-byte buffer is posted, not a copy, with arg1 giving how many
                    // bytes are valid.
                    if(bytes >= ProtocolConstants.HEADER_LENGTH + i && i > 0) {
                        this.running = false;
                        this.service.handler.obtainMessage(2, bytes, -1, buffer).sendToTarget();
                        i = 0;
                        bytes = 0;
                    }
                } catch (IOException e) {
                    Logger2.error(ChatService.LOG_TAG, "disconnected " + e);
                    if (!this.cancelled) {
                        // A read failure outside cancel2 sets the state to 0 without restarting
                        // the listener.
                        this.service.setState(0);
                    }
                    return;
                }
            }

            return;
        }
    }

    public final boolean isConnected() {
        return this.socket.isConnected();
    }

    @Override
    public final void run() {
        byte[] in = new byte[1024];
        int bytes = 0;
        int i = 0;

        String readbuf;
        while(true) {
            try {
                // When 1024 bytes hold no full frame they are discarded, so the next read has
                // room.
                if (bytes >= in.length) {
                    i = 0;
                    bytes = 0;
                }
                // Each read asks for at most 300 bytes.
                int n = this.inputStream.read(in, bytes, Math.min(300, in.length - bytes));
                if (n < 0) {
                    throw new IOException("end of stream");
                }
                bytes += n;
                readbuf = HexUtil.bytesToHex(in, bytes);
                Logger2.error(ChatService.LOG_TAG, "收到的数据ConnectedThread readbuf = " + readbuf);

                byte[] index2;
                int k;
                // bytes 1..2 hold the payload length
                if(bytes >= 3 && i == 0) {
                    index2 = new byte[2];

                    for(k = 0; k < 2; ++k) {
                        index2[k] = in[k + 1];
                    }

                    // Bytes 1 and 2 are parsed high byte first, so 01 2C gives 300 and the frame
                    // spans 303 bytes.
                    i = Integer.parseInt(HexUtil.bytesToHex(index2), 16);
                }

                // i stays 0 until a header is parsed, and a frame is posted only once all i + 3
                // bytes are in.
                if(bytes < i + 3 || i <= 0) {
                    continue;
                }

                // The message carries a copy of the frame. Bytes read past the frame end move
                // to the front of the buffer.
                int frameLength = i + 3;
                this.service.handler.obtainMessage(2, frameLength, -1, Arrays.copyOf(in, frameLength)).sendToTarget();
                // With a 5-byte payload the frame is 8 bytes; if 12 were read, 4 remain at the
                // front and i is reset to 0 for the next header.
                bytes -= frameLength;
                System.arraycopy(in, frameLength, in, 0, bytes);
                i = 0;
            } catch (IOException e) {
                Logger2.error(ChatService.LOG_TAG, "disconnected" + e);
                // connectionLost restarts listening; it is skipped after cancel2, whose caller
                // sets the next state itself.
                if (!this.cancelled) {
                    this.service.connectionLost();
                }
                return;
            }
        }
    }
}
