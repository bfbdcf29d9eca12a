package com.dradevex.risk.df.android.device;

/**
 * Outcome of ShellExecutor: the shell's exit code (-1 when it did not run) and its joined
 * standard output and error texts.
 */
public class ShellResult {

    public final int result;

    public final String successMsg;

    public final String errorMsg;

    public ShellResult(int result, String successMsg, String errorMsg) {
        this.result = result;
        this.successMsg = successMsg;
        this.errorMsg = errorMsg;
    }
}
