package cn.com.brivotia.mobile.android.net;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.io.InputStream;

/**
 * Unbuffered stream over the socket's native SSL handle. All reads go straight to native code, and
 * errNo is checked after each one.
 */
final class InfosecInputStream extends InputStream {
    final InfosecSocket socket;

    InfosecInputStream(InfosecSocket socket) {
        this.socket = socket;
    }

    /**
     * Reads a single byte from this stream and returns it as an integer in the
     * range from 0 to 255. Returns -1 if no byte could be read.
     * Retries while the SSL layer asks for more data.
     *
     * @throws IOException if the native read reports an error.
     */
    @Override
    public int read() throws IOException {
        byte[] result = socket.socketRequest.readSSLDataNative(socket.mSSLContext, 1);
        // 36: SSL wants more data to read
        while (36 == socket.socketRequest.errNo) {
            result = socket.socketRequest.readSSLDataNative(socket.mSSLContext, 1);
        }
        if (socket.socketRequest.errNo != 0) {
            throw new IOException("read Data Failed, C/C++ retCode " + socket.socketRequest.errNo);
        }

        // Only one byte is requested, so result holds at most one byte. A null or empty result
        // maps to -1.
        return (result !=null && result.length > 0) ? result[0] & 0xFF : -1;
    }

    /**
     * Reads at most {@code buffer.length} bytes from this stream and stores them
     * in the byte array {@code buffer}.
     *
     * @return the number of bytes actually read.
     * @throws IOException if the native read reports an error.
     * @see #available
     */
    @Override
    public int read(@NonNull byte[] buffer) throws IOException {
        // An empty buffer returns 0 without calling native code.
        if (buffer.length == 0) return buffer.length;

        byte[] data = socket.socketRequest.readSSLDataNative(socket.mSSLContext, buffer.length);
        int total = 0;
        // The loop ends when the buffer is full, when no decrypted bytes remain pending, or when
        // an error other than 36 occurs.
        while (true) {
            // 0: success
            if (socket.socketRequest.errNo == 0) {
                if (data != null) {
                    System.arraycopy(data, 0, buffer, total, data.length);
                    total += data.length;
                }

                // 接收到的数据大于等于期望数据
                if (total >= buffer.length) {
                    return total;
                }

                // 查询SSL可读数量
                int pending = socket.socketRequest.sslPendingNative(socket.mSSLContext);
                // Returns a partial count instead of blocking. For example, with a 100-byte
                // buffer, 40 bytes read and 10 pending, it reads 10 more and returns 50 once
                // nothing is pending. This can return 0 but never -1.
                if (pending <= 0) {
                    return total;
                }

                // 读取数量
                int length = buffer.length - total;
                // Never asks for more than is pending or than the buffer has room for.
                data = socket.socketRequest.readSSLDataNative(socket.mSSLContext, Math.min(pending, length));
            // 36: SSL wants more data to read
            } else if (socket.socketRequest.errNo == 36) {
                if (data != null) {
                    System.arraycopy(data, 0, buffer, total, data.length);
                    total += data.length;
                }

                // After 36, keeps what arrived and asks again for the remaining room.
                data = socket.socketRequest.readSSLDataNative(socket.mSSLContext, buffer.length - total);
            } else {
                throw new IOException("read Data Failed, C/C++ retCode " + socket.socketRequest.errNo);
            }
        }
    }

    /**
     * Reads at most {@code byteCount} bytes from this stream and stores them in
     * the byte array {@code buffer} starting at {@code byteOffset}.
     *
     * @throws IndexOutOfBoundsException if {@code byteOffset < 0 || byteCount < 0 || byteOffset + byteCount > buffer.length}.
     * @throws IOException               if the native read reports an error.
     * @return the number of bytes actually read.
     */
    @Override
    public int read(@NonNull byte[] buffer, int offset, int length) throws IOException {
        if (offset < 0 || length < 0 || length > buffer.length - offset) {
            throw new IndexOutOfBoundsException();
        }

        if (length == 0) {
            return 0;
        }

        // Reads into a temporary array of exactly length bytes, then copies only the ret bytes
        // actually read to offset.
        byte[] buf = new byte[length];
        int ret = read(buf);
        System.arraycopy(buf, 0, buffer, offset, ret);
        return ret;
    }
}
