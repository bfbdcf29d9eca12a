package com.ixdario.gmdeviceidlib.deviceInfo.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class CmdUtil {

    /**
     * Sends content as one input line to a new sh process and returns its standard output;
     * standard error is discarded. Returns null if any step throws.
     */
    public static String exec(String content) {
        String result = null;
        BufferedOutputStream bufferedWriter = null;
        BufferedInputStream bufferedReader = null;
        Process process = null;
        try {
            process = Runtime.getRuntime().exec("sh");
            bufferedWriter = new BufferedOutputStream(process.getOutputStream());
            bufferedReader = new BufferedInputStream(process.getInputStream());
            // Nothing reads standard error, so the shell sends it nowhere rather than fill a pipe.
            bufferedWriter.write("exec 2>/dev/null\n".getBytes());
            bufferedWriter.write(content.getBytes());
            bufferedWriter.write('\n');
            bufferedWriter.flush();
            // Closing stdin ends the shell's input, so it can exit and waitFor() can return.
            // Output is read to its end first, so that output larger than the pipe cannot block
            // the shell.
            bufferedWriter.close();
            result = getStrFromBufferInputSteam(bufferedReader);
            process.waitFor();
        } catch (Exception e) {
        } finally {
            if (bufferedWriter != null){
                try {
                    bufferedWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bufferedReader != null){
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (process != null){
                process.destroy();
            }
        }
        return result;
    }

    /**
     * Reads in 512-byte chunks until the end of the stream. Returns "" for a null stream. Bytes
     * are decoded with the platform default charset.
     */
    private static String getStrFromBufferInputSteam(BufferedInputStream bufferedReader) {
        if (bufferedReader == null) {
            return "";
        }
        int BUFFER_SIZE = 512;
        byte[] buffer = new byte[BUFFER_SIZE];
        StringBuilder result = new StringBuilder();
        try {
            while (true) {
                int read = bufferedReader.read(buffer);
                if (read > 0) {
                    result.append(new String(buffer, 0, read));
                }
                if (read < 0) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
