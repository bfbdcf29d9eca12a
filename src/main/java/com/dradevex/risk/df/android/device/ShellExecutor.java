/*
 * Runs shell commands by writing them, one per line, to the standard input of a single "su" or
 * "sh" process and then sending "exit". When asked, it reads all of standard output and then all
 * of standard error, waits for the exit code and returns the code with both texts in a
 * ShellResult. The code stays -1 when there are no commands or when any exception occurs.
 */
package com.dradevex.risk.df.android.device;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public final class ShellExecutor {
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    /**
     * Wraps one command and always collects its output.
     */
    public static ShellResult execShell(String command, boolean isroot) {
        String[] commands = new String[1];
        commands[0] = command;
        return runCommands(commands, isroot, true);
    }

    /**
     * A null or empty array gives ShellResult(-1, "", ""), and null entries are skipped. Output
     * lines are joined with the line separator and have no trailing one, and when isNeedResultMsg
     * is false both texts are "".
     */
    public static ShellResult runCommands(String[] commands, boolean isroot,
                                   boolean isNeedResultMsg) {
        int result = -1;
        if (commands == null || commands.length == 0)
            return new ShellResult(-1, "", "");

        Process process = null;
        BufferedReader successResult = null;
        BufferedReader errorResult = null;
        StringBuilder successMsg = null;
        StringBuilder errorMsg = null;
        DataOutputStream os = null;

        try {
            process = Runtime.getRuntime().exec(isroot ? "su" : "sh");
            os = new DataOutputStream(process.getOutputStream());
            for (String command : commands) {
                if (command == null)
                    continue;

                // The command bytes use the platform default charset, while the output below is
                // decoded as UTF-8.
                os.write(command.getBytes());
                os.writeBytes(LINE_SEPARATOR);
                os.flush();
            }

            // Without "exit" the shell would keep waiting for input, so the reads would never
            // reach end of stream and waitFor would not return.
            os.writeBytes("exit" + LINE_SEPARATOR);
            os.flush();

            if (isNeedResultMsg) {
                successMsg = new StringBuilder();
                errorMsg = new StringBuilder();
                successResult = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
                errorResult = new BufferedReader(new InputStreamReader(process.getErrorStream(), "UTF-8"));
                String s;
                // Standard output is drained completely before standard error is read.
                if ((s = successResult.readLine()) != null) {
                    successMsg.append(s);
                    while ((s = successResult.readLine()) != null) {
                        successMsg.append(LINE_SEPARATOR).append(s);
                    }
                }
                if ((s = errorResult.readLine()) != null) {
                    errorMsg.append(s);
                    while ((s = errorResult.readLine()) != null) {
                        errorMsg.append(LINE_SEPARATOR).append(s);
                    }
                }
            }
            // Waited for only after its output is read, so that output larger than the pipe
            // cannot block the shell.
            result = process.waitFor();
        } catch (Exception e) {
            // On an exception the result stays -1, and any output already read is still returned.
            e.printStackTrace();
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (successResult != null) {
                try {
                    successResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (errorResult != null) {
                try {
                    errorResult.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (process != null) {
                // The process is destroyed only after its streams are closed.
                process.destroy();
            }
        }

        return new ShellResult(result, successMsg == null ? "" : successMsg.toString(),
                errorMsg == null ? "" : errorMsg.toString());
    }
}
