package com.dradevex.risk.df.android;

import com.dradevex.risk.df.android.device.LogUtils;

/**
 * Records command output lines in the SDK's log.
 */
class OutputRecorder {

    static void record(String line) {
        LogUtils.logInfo(line);
    }
}
