package com.ixdario.gmdeviceidlib.deviceInfo.utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

public class CmdUtil {

    /**
     * Sends content as one input line to a new sh process and returns its standard output;
     * standard error is not read. Returns null if any step throws.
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
            bufferedWriter.write(content.getBytes());
            bufferedWriter.write('\n');
            bufferedWriter.flush();
            // Closing stdin ends the shell's input, so it can exit and waitFor() can return.
            // Output is read only after the process has exited.
            bufferedWriter.close();
            process.waitFor();
            result = getStrFromBufferInputSteam(bufferedReader);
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
     * Reads in 512-byte chunks and stops at the first read shorter than that, including -1 at end
     * of stream. Returns "" for a null stream. Bytes are decoded with the platform default
     * charset.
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
                if (read < BUFFER_SIZE) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result.toString();
    }
}
