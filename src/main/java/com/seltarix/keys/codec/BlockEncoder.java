/*
 * Encodes bytes as text lines by reading input in chunks of up to 57 bytes and cutting each chunk
 * into 3-byte atoms, the last possibly holding 1 or 2 bytes. The subclass's encodeAtom writes the
 * characters for each atom. The public encode runs encodeStream over a byte array; the private
 * variants take a ByteBuffer through toByteArray or end every line with a newline. setOutput
 * stores the PrintStream used for line breaks in a field, so one encoder must not run two
 * encodings at once.
 */
package com.seltarix.keys.codec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.ByteBuffer;

public abstract class BlockEncoder {
    private PrintStream printStream;

    protected abstract int bytesPerAtom();

    protected abstract int bytesPerLine();

    protected abstract void encodeAtom(final OutputStream outputStream, final byte[] array, final int n, final int n2) throws IOException;

    /**
     * Reads byte by byte until the array is full or the stream ends and returns the count stored;
     * 0 means nothing was left.
     */
    private static int readFully(final InputStream inputStream, final byte[] array) throws IOException {
        int i;
        for (i = 0; i < array.length; ++i) {
            final int read = inputStream.read();
            if (read == -1) {
                return i;
            }
            array[i] = (byte) read;
        }
        i = array.length;
        return i;
    }

    private void encodeStream(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        final byte[] array = new byte[57];
        this.setOutput(outputStream);
        do {
            final int read = readFully(inputStream, array);
            if (read == 0) {
                break;
            }
            for (int i = 0; i < read; i += 3) {
                if (i + 3 <= read) {
                    this.encodeAtom(outputStream, array, i, 3);
                } else {
                    this.encodeAtom(outputStream, array, i, read - i);
                }
            }
            // A short chunk is the last, so it gets no newline: 130 bytes give 57, newline, 57,
            // newline, then 16 bytes as five 3-byte atoms and one 1-byte atom.
            if (read < 57) {
                break;
            }
            // A full chunk always gets a newline, so input of exactly 114 bytes ends with one
            // before the next read returns 0 and stops the loop.
            this.printStream.println();
        } while (true);
    }

    private void setOutput(final OutputStream outputStream) {
        printStream = new PrintStream(outputStream);
    }

    private void encodeBuffer(final ByteBuffer byteBuffer, final OutputStream outputStream) throws IOException {
        final byte[] byteArray = toByteArray(byteBuffer);
        this.encodeStream(new ByteArrayInputStream(byteArray), outputStream);
    }

    public final String encode(final byte[] array) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        try {
            this.encodeStream(byteArrayInputStream, byteArrayOutputStream);
            // ISO-8859-1 turns each written byte into exactly one char.
            return  byteArrayOutputStream.toString("8859_1");
        } catch (final Exception ex) {
            throw new Error("CharacterEncoder.encode internal error");
        }
    }

    private void encodeBytes(final byte[] array, final OutputStream outputStream) throws IOException {
        this.encodeStream(new ByteArrayInputStream(array), outputStream);
    }

    private static byte[] toByteArray(final ByteBuffer byteBuffer) {
        byte[] array;
        // The backing array is returned as is only when it is exactly the unread content; setting
        // the position to the limit marks it consumed, as get does in the copying path.
        if (byteBuffer.hasArray() && (array = byteBuffer.array()).length == byteBuffer.capacity()
                && array.length == byteBuffer.remaining()) {
            byteBuffer.position(byteBuffer.limit());
        } else {
            array = null;
        }
        if (array == null) {
            array = new byte[byteBuffer.remaining()];
            byteBuffer.get(array);
        }
        return array;
    }

    private String encodeBufferToString(final ByteBuffer byteBuffer) {
        return this.encode(toByteArray(byteBuffer));
    }

    private String encodeBytesToString(final byte[] array) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        try {
            this.encodeStreamLines(byteArrayInputStream, byteArrayOutputStream);
            // Unlike encode, this decodes the output with the platform default charset.
            return byteArrayOutputStream.toString();
        } catch (final Exception ex) {
            throw new Error("CharacterEncoder.encodeBuffer internal error");
        }
    }

    private void encodeStreamLines(final InputStream inputStream, final OutputStream outputStream) throws IOException {
        final byte[] array = new byte[57];
        this.setOutput(outputStream);
        int read;
        do {
            read = readFully(inputStream, array);
            if (read == 0) {
                break;
            }
            for (int i = 0; i < read; i += 3) {
                if (i + 3 <= read) {
                    this.encodeAtom(outputStream, array, i, 3);
                } else {
                    this.encodeAtom(outputStream, array, i, read - i);
                }
            }
            // Every chunk here, the short last one too, ends with a newline.
            this.printStream.println();
        } while (read >= 57);
    }

    private void encodeBufferLines(final ByteBuffer byteBuffer, final OutputStream outputStream) throws IOException {
        final byte[] byteArray = toByteArray(byteBuffer);
        this.encodeStreamLines(new ByteArrayInputStream(byteArray), outputStream);
    }

    private void encodeBytesLines(final byte[] array, final OutputStream outputStream) throws IOException {
        this.encodeStreamLines(new ByteArrayInputStream(array), outputStream);
    }

    private String encodeBufferToLinedString(final ByteBuffer byteBuffer) {
        return this.encodeBytesToString(toByteArray(byteBuffer));
    }

    private static void noOpFirst() {
    }

    private static void noOpSecond() {
    }

    /**
     * Needs setOutput to have run first, or printStream is null.
     */
    private void newLine() {
        printStream.println();
    }
}
