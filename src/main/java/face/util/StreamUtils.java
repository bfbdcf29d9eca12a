/*
 * Stream and byte helpers: one returns the first line of a UTF-8 stream that contains a given
 * word, and the other turns a byte buffer into a String, stopping at the first zero byte.
 */
package face.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class StreamUtils {
    /**
     * Returns only the first matching line, without its terminator, or "" when no line matches or
     * a read fails. The finally block closes the caller's stream in every case, so it cannot be
     * read again afterwards.
     */
    public static String readLineContaining(InputStream inputStream, String word) {
        StringBuffer sb = new StringBuffer();
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(inputStream, "UTF-8");
        } catch (UnsupportedEncodingException e3) {
            e3.printStackTrace();
        }
        BufferedReader bufferedReader = new BufferedReader(reader);
        try {
            while (true) {
                String line = bufferedReader.readLine();
                if (line != null) {
                    if (line.contains(word)) {
                        sb.append(line);
                        break;
                    }
                } else {
                    break;
                }
            }
            return sb.toString();
        } catch (IOException e) {
            e.printStackTrace();
            return sb.toString();
        } finally {
            try {
                bufferedReader.close();
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e4) {
            }
        }
    }

    /**
     * For example, {65, 66, 0, 67} stops at index 2 and converts only the first two bytes. With no
     * zero byte the whole array is converted. Decoding uses the platform default charset.
     */
    public static String bytesToString(byte[] data) {
        int length = data.length;
        int tempIndex = length;
        int i = 0;
        // 找到第一个 0 字节的位置
        while (i < length) {
            if (data[i] != (byte) 0) {
                i++;
            } else {
                tempIndex = i;
                break;
            }
        }
        String returnStr = "";
        // tempIndex is 0 when the first byte is zero or the array is empty, so both return "".
        if (tempIndex < 1) {
            return returnStr;
        }
        byte[] temp = new byte[tempIndex];
        System.arraycopy(data, 0, temp, 0, tempIndex);
        return new String(temp);
    }
}
