/*
 * An eagerly built singleton sink that passes each log line composed by BaseLogger to
 * Installation.notifyNative.
 */
package cn.com.lorvatix.sdk.hke.util.log;

import android.util.Log;

import cn.com.lorvatix.sdk.hke.util.Installation;

/**
 * 默认日志实现，写入native
 *
 */

public final class DefaultLogger extends BaseLogger {

    private static DefaultLogger instance = new DefaultLogger();

    private DefaultLogger() {
    }

    public static DefaultLogger getInstance() {
        return instance;
    }

    /**
     * native write log
     *
     * @param logLevel 日志等级，ERROR及以上标记为错误
     * @param message  日志内容
     */
    @Override
    final void writeLog(int logLevel, String message) {
        // Log.ERROR and ASSERT set the error flag; WARN, INFO, DEBUG and VERBOSE do not.
        Installation.notifyNative(logLevel >= Log.ERROR, message);
    }
}
