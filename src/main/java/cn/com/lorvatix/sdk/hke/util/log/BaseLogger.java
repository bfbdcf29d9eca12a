package cn.com.lorvatix.sdk.hke.util.log;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * container of logging method
 */

abstract class BaseLogger implements LogDelegate {

    private String prefixTag = "HKE";
    /**
     * The threshold starts at WARN and resetLevel lowers it to INFO.
     */
    private int level = Log.WARN;


    /**
     * append the prefix
     *
     * @param tag 日志标签
     * @return 带前缀的标签
     */
    private String addPrefix(String tag) {
        // A null prefix leaves the tag as is; otherwise "KeyStoreHelper" becomes
        // "HKE:KeyStoreHelper".
        return prefixTag == null ? tag : prefixTag + ":" + tag;
    }

    /**
     * A null throwable yields an empty trace, leaving the message unchanged.
     */
    private static String appendThrowable(String message, Throwable throwable) {
        String stackTraceStr = stackTraceToString(throwable);
        if (!stackTraceStr.isEmpty()) {
            message = message + '\n' + stackTraceStr;
        }

        return message;
    }

    private static String stackTraceToString(Throwable throwable) {
        if (throwable == null) {
            return "";
        } else {
            StringWriter stringWriter = new StringWriter();
            throwable.printStackTrace(new PrintWriter(stringWriter));
            return stringWriter.toString();
        }
    }

    /**
     * write log
     *
     * @param logLevel 日志等级
     * @param message  日志内容
     */
    abstract void writeLog(int logLevel, String message);

    private void logMessage(int logLevel, String tag, String message) {
        logMessageWithThrowable(logLevel, tag, message, null);
    }

    /**
     * write log including exception
     *
     * @param logLevel  log level
     * @param tag       log tag
     * @param message   log message
     * @param throwable exception thrown out
     */
    private void logMessageWithThrowable(int logLevel, String tag, String message, Throwable throwable) {
        //添加模块标识
        tag = addPrefix(tag);
        //将异常堆栈追加到日志内容
        message = appendThrowable(message, throwable);
        writeLog(logLevel, tag + ": " + message);
    }


    /**
     * 写入详细日志
     *
     * @param tag     日志标签
     * @param message 日志内容
     */
    @Override
    public final void verbose(String tag, String message) {
        logMessage(Log.VERBOSE, tag, message);
    }

    @Override
    public final void errorWithThrowable(String tag, String message, Throwable throwable) {
        logMessageWithThrowable(Log.ERROR, tag, message, throwable);
    }

    /**
     * 判断日志等级
     *
     * @param logLevel 日志等级
     * @return 布尔值
     */

    @Override
    public final boolean isLoggable(int logLevel) {
        // A level passes when it is at or above the threshold: at WARN (5), ERROR (6) passes and
        // INFO (4) does not.
        return level <= logLevel;
    }


    /**
     * 信息等级日志
     *
     * @param tag     模块
     * @param message 日志信息
     */

    @Override
    public final void debug(String tag, String message) {
        // Debug entries are written at INFO, which matches the INFO check in Logger2.debugFormat.
        logMessage(Log.INFO, tag, message);
    }

    /**
     * @param tag     class simple name
     * @param message message
     */

    @Override
    public final void error(String tag, String message) {
        logMessage(Log.ERROR, tag, message);
    }


    /**
     * 重置日志等级
     */

    @Override
    public final void resetLevel() {
        this.level = Log.INFO;
    }


}
