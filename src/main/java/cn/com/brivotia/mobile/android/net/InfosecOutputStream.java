package cn.com.brivotia.mobile.android.net;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Unbuffered stream. Each write sends one copy of the given range to the native SSL layer.
 */
final class InfosecOutputStream extends OutputStream {
    final InfosecSocket socket;

    InfosecOutputStream(InfosecSocket socket) {
        this.socket = socket;
    }

    /**
     * Writes a single byte to this stream. Only the least significant byte of
     * the integer {@code oneByte} is written to the stream.
     *
     * @throws IOException if the native write reports an error.
     */
    @Override
    public void write(int oneByte) throws IOException {
        byte[] buffer = new byte[1];
        // The cast keeps only the low 8 bits, so 0x1FF is sent as 0xFF.
        buffer[0] = (byte) oneByte;
        write(buffer);
    }

    /**
     * Writes {@code buffer.length} bytes from the specified byte array to
     * this stream.
     *
     * @throws IOException if the native write reports an error.
     */
    @Override
    public void write(@NonNull byte[] buffer) throws IOException {
        write(buffer, 0, buffer.length);
    }

    /**
     * Writes {@code count} bytes from the byte array {@code buffer} starting at
     * position {@code offset} to this stream.
     *
     * @throws IndexOutOfBoundsException if {@code offset < 0 || count < 0 || offset + count > buffer.length}.
     * @throws IOException               if the native write reports an error.
     */
    @Override
    public void write(@NonNull byte[] buffer, int offset, int count) throws IOException {
        // (offset | count) is negative if either value is negative, so a single check covers both.
        if ((offset | count) < 0 || offset > buffer.length || buffer.length - offset < count) {
            throw new IndexOutOfBoundsException();
        }

        if (count == 0) {
            return;
        }

        // Copies the range so the native call receives exactly count bytes.
        byte[] sendByteArray = new byte[count];
        System.arraycopy(buffer, offset, sendByteArray, 0, sendByteArray.length);

        int ret = socket.socketRequest.writeSSLDataNative(socket.mSSLContext, sendByteArray);

        // Returns only on errNo 0, and throws on any code other than 37. Each retry is a new
        // native write, and its errNo is checked on the next pass.
        while (true) {
            // 0: success
            if (socket.socketRequest.errNo == 0) {
                return;
            // 37: SSL wants to write again
            } else if (socket.socketRequest.errNo == 37) {
                sendByteArray = Arrays.copyOfRange(sendByteArray, ret, sendByteArray.length);
                ret = socket.socketRequest.writeSSLDataNative(socket.mSSLContext, sendByteArray);
            } else {
                throw new IOException("Write Data Failed, C/C++ retCode " + socket.socketRequest.errNo);
            }
        }
    }
}
